/*
 * Registers EventUpdater with Koin as the EventUpdateService, resolving each constructor
 * dependency from the container and passing the Android context.
 */
package com.allenex.syrefen.services.update

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val eventUpdaterModule = module {
    // Because this is a single, one instance and its requests map are shared app-wide, so
    // deduplication holds across callers.
    single<EventUpdateService> {
        EventUpdater(
            context = androidContext(),
            api = get(),
            sqlDelight = get(),
            downloader = get(),
            appLocales = get(),
            analytics = get(),
            events = get(),
            settings = get(),
            strings = get(),
            contentInfo = get(),
            authService = get(),
            tokens = get(),
            eventTokens = get(),
            profileSettings = get(),
            profiles = get(),
            meetings = get(),
            attendees = get(),
            tags = get(),
            sessions = get(),
            advertisements = get(),
            maps = get(),
            locations = get()
        )
    }
}
