/*
 * Koin bindings for the notifications feature, each declared single, so every user shares one
 * instance. The database name and the subscription settings come from Koin properties, and each
 * handler's constructor arguments are resolved by type from the container.
 */
package com.allenex.syrefen.services.notifications

import com.allenex.syrefen.services.notifications.data.NotificationsDatabase
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.services.notifications.data.NotificationsRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The stored notifications, the push tags and token. The presenter and the scheduler are bound in
 * the application module.
 */
val notificationsModule = module {

    single { NotificationsDatabase.buildDatabase(androidContext(), getProperty("notifications.db.name")) }

    // The DAO comes from the single database instance, so every repository works on the same
    // database.
    single { get<NotificationsDatabase>().notificationsDao() }

    single<NotificationsRepository> { NotificationsRepositoryImpl(get()) }

    single<NotificationTagRepository> { DefaultNotificationTagsRepository(get()) }

    single<PushTokenStorage> { DefaultPushTokenStorage(get()) }

    single {
        NotificationSubscriptionService(androidContext(), getProperty("notifications.settings"), get(), get(), get(), get(), get())
    }

    // Handlers are bound by their class, matching the get<...>() lookups in NotificationHandlers.
    single { NotificationHandlerAlert(get(), get(), get(), get()) }

    single { NotificationHandlerMeeting(get(), get(), get(), get(), get(), get(), get(), get()) }

    single { NotificationHandlerChat(get(), get(), get(), get(), get(), get(), get(), get()) }

    single { MeetingsTimeNotifier(get(), get(), get(), get()) }

    single { NotificationHandlerWeb(get(), get(), get(), get()) }

    single { NotificationHandlerPolls(get(), get(), get(), get(), get(), get(), get()) }

    single { NotificationHandlerFeed(get(), get(), get(), get(), get(), get()) }

    single { SessionNotifier(get(), get()) }
}
