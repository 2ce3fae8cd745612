/*
 * Declares the app's Koin module. Every entry is a single, so Koin builds one instance the first
 * time it is requested and returns that same instance afterwards. Constructors get the Android
 * context through androidContext() and other services through get(), which Koin resolves by the
 * parameter's expected type. Each requested type must therefore be registered here or in another
 * loaded module. Dependencies are built when first requested, not in the order they are declared.
 */
package com.allenex.syrefen

import android.content.res.AssetManager
import android.content.Context
import androidx.appcompat.widget.Toolbar
import com.syrefen.device.DeviceIdProvider
import com.syrefen.feedback.FeedbackSender
import com.syrefen.ui.dynamic.DynamicValuesManager
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.favorites.FavoritesAlarmsService
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.schedule.data.SchedulePreferences
import com.allenex.syrefen.services.navigation.SessionManager
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.EventsManagerImpl
import com.allenex.syrefen.services.favorites.FavoritesAlarmsServiceImpl
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.allenex.syrefen.services.meetings.DefaultMeetingsAlarmService
import com.allenex.syrefen.services.qr.QrCodeService
import com.allenex.syrefen.services.qr.QrCodeServiceImpl
import com.allenex.syrefen.services.notifications.NotificationScheduler
import com.allenex.syrefen.services.notifications.NotificationSchedulerImpl
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.services.notifications.NotificationsPresenterImpl
import com.allenex.syrefen.services.app.badge.BadgeServiceImpl
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.richtext.RichTextService
import com.allenex.syrefen.services.richtext.RichTextServiceHtmlSpanner
import com.allenex.syrefen.ui.common.dispatcher.ViewEventListener
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.util.UUID

val applicationModule = module {

    // Built from the application context, which must be set on the Koin container before this is
    // first requested.
    // The installation's id: made once and kept in the app's preferences.
    single<DeviceIdProvider> {
        // Private mode limits the preferences file to this app. The preferences object is fetched
        // once, when the single is built, and the lambda below keeps it.
        val preferences = androidContext().getSharedPreferences("syrefen.device", Context.MODE_PRIVATE)
        // Passing a lambda here means DeviceIdProvider is a functional (SAM) interface. Each call
        // reads the stored id; only when none exists does it make a random UUID and save it with
        // apply(), which writes in the background.
        DeviceIdProvider {
            preferences.getString("id", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
        }
    }

    single<AssetManager> {
        // The application's assets, registered so that classes can ask for an AssetManager by type
        // instead of for a Context.
        androidContext().assets
    }

    single<NotificationsPresenter> {
        NotificationsPresenterImpl(androidContext())
    }

    single<NotificationScheduler> {
        NotificationSchedulerImpl(androidContext())
    }

    // Ten injected dependencies follow the context; adding or reordering a constructor
    // parameter requires the same change here.
    single<EventsManager> {
        // Each get() is filled in by the type of its matching parameter, so two parameters of the
        // same type receive the same registered instance.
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
            get()
        )
    }

    single<BadgeService> {
        BadgeServiceImpl(
            get()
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
            get()
        )
    }

    single<DynamicValuesManager> {
        // Uses the app-wide colour and theme from AppConfig. The AppCompat Toolbar and the app's
        // own Toolbar class both map to R.attr.toolbarStyle, so a lookup by either class finds the
        // same attribute.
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

    single<FeedbackSender> {
        // Fixed settings are passed as a map of strings, so the numeric application id is turned
        // into a string to match the map's value type.
        FeedbackSender(
            get(),
            mapOf(
                "applicationId" to 4567L.toString(),
                "baseUrl" to "https://ru.service.example"
            )
        )
    }

    single<ViewLifecycleCallbacks> {
        // ViewEventListener is registered under the ViewLifecycleCallbacks type, so callers must
        // ask for that interface, not the listener class.
        ViewEventListener(
            get()
        )
    }

    // The screens' host (MainActivity) and the menu.
    single { TraversalManager() }
    // SessionManager and SchedulePreferences each take one dependency, found by their
    // constructor's parameter type.
    single { SessionManager(get()) }
    single { SchedulePreferences(get()) }
}
