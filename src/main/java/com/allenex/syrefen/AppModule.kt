package com.allenex.syrefen

import android.content.res.AssetManager
import androidx.appcompat.widget.Toolbar
import com.syrefen.device.AppVersions
import com.syrefen.device.DeviceIdProvider
import com.syrefen.feedback.FeedbackSender
import com.syrefen.ui.dynamic.DynamicValuesManager
import com.allenex.syrefen.attendees.data.FavoritesRepository
import com.allenex.syrefen.attendeefavorites.FavoritesRepositoryImpl
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.events.EventManager2
import com.allenex.syrefen.events.EventsProvider
import com.allenex.syrefen.favorites.FavoritesAlarmsService
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.services.app.AppPathService
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.services.app.badge.BadgeServiceImpl
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.lifecycle.EventLifecycle
import com.allenex.syrefen.services.lifecycle.view.ViewLifecycleCallbacks
import com.allenex.syrefen.services.qrcode.QrCodeService
import com.allenex.syrefen.services.qrcode.QrCodeServiceImpl
import com.allenex.syrefen.services.event.EventLifecycleImpl
import com.allenex.syrefen.services.event.EventManager2Impl
import com.allenex.syrefen.services.event.EventUpdateService
import com.allenex.syrefen.services.event.EventUpdateServiceImpl
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.EventsManagerImpl
import com.allenex.syrefen.services.event.EventsProviderImpl
import com.allenex.syrefen.services.favorites.FavoritesAlarmsServiceImpl
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.allenex.syrefen.services.meetings.DefaultMeetingsAlarmService
import com.allenex.syrefen.services.notifications.NotificationScheduler
import com.allenex.syrefen.services.notifications.NotificationSchedulerImpl
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.services.notifications.NotificationsPresenterImpl
import com.allenex.syrefen.services.richtext.RichTextService
import com.allenex.syrefen.services.richtext.RichTextServiceHtmlSpanner
import com.allenex.syrefen.ui.apppath.AppPathServiceImpl
import com.allenex.syrefen.ui.common.dispatcher.ViewEventListener
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Each single below is built lazily on first request and kept for the container's lifetime. Every
 * bare get() is resolved by its constructor parameter's type, so arguments must stay in
 * constructor order and each type must be bound in a loaded module.
 */
val koinModuleApp = module {

    // Built from the application context, which must be set on the Koin container before this is
    // first requested.
    single<DeviceIdProvider> {
        AppVersions.getVersion(androidContext())
    }

    single<AssetManager> {
        androidContext().assets
    }

    single<NotificationsPresenter> {
        NotificationsPresenterImpl(androidContext())
    }

    single<NotificationScheduler> {
        NotificationSchedulerImpl(androidContext())
    }

    // Eleven injected dependencies follow the context; adding or reordering a constructor
    // parameter requires the same change here.
    single<EventsManager> {
        EventsManagerImpl(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<EventUpdateService> {
        // The fully qualified type argument selects the services.update interface, a different
        // type from the EventUpdateService bound here that shares its simple name.
        EventUpdateServiceImpl(get<com.allenex.syrefen.services.update.EventUpdateService>())
    }

    single<EventLifecycle> { EventLifecycleImpl() }

    single<BadgeService> {
        BadgeServiceImpl(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Favorites are backed by the meeting repository, so that type must be bound elsewhere.
    single<FavoritesRepository> {
        FavoritesRepositoryImpl(
            get<MeetingRepository>()
        )
    }

    single<RichTextService> {
        RichTextServiceHtmlSpanner(
            androidContext()
        )
    }

    single<QrCodeService> { QrCodeServiceImpl() }

    single<FavoritesAlarmsService> {
        FavoritesAlarmsServiceImpl(
            androidContext(),
            get<DeviceIdProvider>(),
            get(),
            get(),
            get()
        )
    }

    single<FavoritesInteractor> {
        FavoritesInteractorImpl(
            get<DeviceIdProvider>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<MeetingsAlarmsService> {
        DefaultMeetingsAlarmService(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<DynamicValuesManager> {
        DynamicValuesManager(
            AppConfig.appColor,
            AppConfig.appTheme,
            get<AppStringsProvider>(),
            get(),
            mapOf(
                Toolbar::class to R.attr.toolbarStyle,
                com.allenex.syrefen.ui.common.widget.Toolbar::class to R.attr.toolbarStyle
            )
        )
    }

    single<AppPathService> {
        AppPathServiceImpl()
    }

    single<FeedbackSender> {
        FeedbackSender(
            get(),
            mapOf(
                "applicationId" to 4567L.toString(),
                "baseUrl" to "https://ru.service.example"
            )
        )
    }

    single<EventsProvider> {
        EventsProviderImpl(
            get(),
            get(),
            get(),
            get()
        )
    }

    // Wraps the EventsManager singleton, so both bindings share one underlying instance and its
    // state.
    single<EventManager2> {
        EventManager2Impl(get<EventsManager>())
    }

    single<ViewLifecycleCallbacks> {
        ViewEventListener(
            get()
        )
    }
}
