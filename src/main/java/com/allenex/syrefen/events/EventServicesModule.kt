/*
 * Registers the event services as Koin singletons, so every consumer in the container shares one
 * instance of each.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val eventServicesModule = module {

	single<EventPreferences> { DefaultEventPreferences(androidContext()) }

	// The settings and strings repositories both keep their files under the app's internal files
	// directory.
	single<EventSettingsRepository> { DefaultEventSettingsRepository(androidContext().filesDir) }

	single<EventStringsRepository> { DefaultEventStringsRepository(androidContext().filesDir) }

	single<ContentInfo> { DefaultContentInfo(database = get()) }

	// Receives the current-locale queries of the shared CoreDatabase instead of the database
	// itself.
	single<EventLocaleRepository> { DefaultEventLocaleRepository(locales = get<CoreDatabase>().currentLocaleQueries()) }

	single<EventRepository> {
		DefaultEventRepository(
			contentInfo = get(),
			eventSettings = get()
		)
	}

	// Each argument is resolved by type, so the store, locales and asset manager must be
	// registered in a module loaded with this one.
	single<EventManagerFactory> {
		BrandedEventManagerFactory(
			appPreferences = get(),
			appLocales = get(),
			contentInfo = get(),
			eventSettings = get(),
			eventStrings = get(),
			assets = get()
		)
	}
}
