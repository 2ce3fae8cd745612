/*
 * Starts the app's Koin container and wires app-wide services together when an AppComponent is
 * constructed. Kotlin runs property initializers and init blocks from top to bottom, so the first
 * init block starts Koin with configuration properties and a module list, then sets up logging,
 * crash reporting and the RxJava error handler. The second init block reads the lazily injected
 * services and configures analytics and Picasso. It installs the embedded event for branded
 * builds, registers notification handlers and starts background services. Four subscriptions then
 * keep analytics and the shared ClientConfig in step with the current event, foreground state,
 * locale and credentials.
 */
package com.allenex.syrefen

import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import com.syrefen.decryptBase64
import com.syrefen.locale.LocaleContextWrapper
import com.syrefen.picasso.koinModulePicasso as picassoModule
import com.syrefen.rx.UndeliverableErrorHandler
import com.syrefen.ui.dynamic.DynamicValuesManager
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.auth.authModule
import com.allenex.syrefen.auth.data.AuthTokensRepository
import com.allenex.syrefen.chats.chatsModule
import com.allenex.syrefen.chats.service.ChatService
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.config.ApplicationType
import com.allenex.syrefen.config.LanguagesConfig
import com.allenex.syrefen.config.NotificationsConfig
import com.allenex.syrefen.events.BrandedEventConfig
import com.allenex.syrefen.events.EventManagerFactory
import com.allenex.syrefen.events.eventServicesModule
import com.allenex.syrefen.favorites.FavoritesAlarmsService
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.favoritesModule
import com.allenex.syrefen.lang.languageSelectorModule
import com.allenex.syrefen.logging.LogTarget
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.maps.mapsModule
import com.allenex.syrefen.meetings.meetingsModule
import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.multievent.eventsModule
import com.allenex.syrefen.policy.privacyPolicyModule
import com.allenex.syrefen.polls.pollsModule
import com.allenex.syrefen.polls.service.PollsService
import com.allenex.syrefen.profile.profileModule
import com.allenex.syrefen.questions.questionsModule
import com.allenex.syrefen.questions.service.QuestionsService
import com.allenex.syrefen.react.reactModule
import com.allenex.syrefen.registration.registrationModule
import com.allenex.syrefen.schedule.scheduleModule
import com.allenex.syrefen.services.app.AppState
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.appServicesDataModule
import com.allenex.syrefen.services.appServicesModule
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.services.loggerModule
import com.allenex.syrefen.services.notifications.AzureConfig
import com.allenex.syrefen.services.notifications.NotificationHandlers
import com.allenex.syrefen.services.notifications.NotificationSubscriptionService
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.services.notifications.notificationsModule
import com.allenex.syrefen.services.time.TimeService
import com.allenex.syrefen.services.update.eventUpdaterModule
import com.allenex.syrefen.web.webModule
import com.squareup.picasso.Picasso
import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import com.facebook.FacebookSdk
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.get
import org.koin.core.inject
import ru.community.kvalter2017.R

/**
 * Construct one AppComponent per process: Koin is started here, and Picasso's singleton can only
 * be set once.
 */
class AppComponent(private val application: Application) : KoinComponent {
    /**
     * Computed on every read, so each caller gets the application wrapped in whatever locale
     * AppLocaleManager reports at that moment, not the locale at construction.
     */
    val context: Context
        get() = LocaleContextWrapper.wrap(application, appLocales.current().toLocale())

    private val apiSettings = ClientConfig(
        if (!"https://api.example".endsWith('/')) "https://api.example" + '/' else "https://api.example",
        application.cacheDir
    )

    /**
     * Koin must be running before any get() or inject() is used; every injected field below relies
     * on this block having run first.
     */
    init {
        startKoin {
            androidContext(application)

            // These properties are read back elsewhere through getKoin().getProperty. The branded
            // install below reads the nine "*.db.name" keys and wraps each in requireNotNull, so
            // removing or renaming one makes construction throw IllegalArgumentException.
            properties(
                mapOf(
                    "app.debug" to false,
                    "app.id" to 4567L,
                    "app.publicId" to "YOUR_APP_PUBLIC_ID",
                    "app.package" to application.packageName,
                    "app.branded" to (AppConfig.TYPE == ApplicationType.BRANDED),
                    "app.advertisement" to AppConfig.ADVERTISEMENT,
                    "app.key.noId" to "NO_ID",
                    "app.key.facebook" to "NO_ID",
                    "app.key.vk" to "NO_ID",
                    "app.key.linkedIn.appId" to "NO_ID",
                    "app.key.linkedIn.appKey" to "NO_ID",
                    "app.linkedIn.redirectUrl" to "",
                    "app.auth.pinLength" to 6,

                    "core.db.name" to "syrefen-db-core",
                    "meetings.db.name" to "syrefen-db-meetings",
                    "chats.db.name" to "syrefen-db-chats",
                    "auth.db.name" to "syrefen-db-auth",
                    "events.db.name" to "syrefen-db-events",
                    "notifications.db.name" to "syrefen-db-notifications",
                    "polls.db.name" to "syrefen-db-polls",
                    "profile.db.name" to "syrefen-db-profiles",
                    "questions.db.name" to "syrefen-db-questions",

                    "assets.images.path" to "embedded_event/images",
                    "assets.archives.path" to "embedded_event/zip",

                    "app.languages.supported" to LanguagesConfig.SUPPORTED,
                    "app.languages.default" to "ru-RU",
                    "app.languages.manual" to false,

                    "app.strings.filename-format" to "strings/ApplicationStrings-%s.json",

                    "app.rn.version" to "0.59.5",

                    "api.settings" to apiSettings,
                    "api.url.time" to "https://time.example/",

                    "chats.server.url" to "https://chat.example",

                    "notifications.settings" to AzureConfig(
                        "demo-hub.notifications",
                        "Endpoint=sb://hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY",
                        NotificationsConfig.OPTIONS
                    )
                )
            )

            modules(
                listOf(
                    loggerModule,
                    picassoModule,
                    applicationModule,
                    apiModule,
                    analyticsModule,
                    databaseModule,
                    appServicesModule,
                    eventServicesModule,
                    eventUpdaterModule,
                    notificationsModule,
                    appServicesDataModule,
                    favoritesModule,
                    eventsModule,
                    profileModule,
                    attendeesModule,
                    scheduleModule,
                    meetingsModule,
                    authModule,
                    chatsModule,
                    pollsModule,
                    mapsModule,
                    questionsModule,
                    privacyPolicyModule,
                    webModule,
                    reactModule,
                    registrationModule,
                    languageSelectorModule
                )
            )
        }

        // Targets are added before Logger.initialize(), so the startup message below reaches every
        // configured target.
        val loggers = get<List<LogTarget>>()
        loggers.forEach { Logger.addTarget(it) }
        Logger.initialize()

        Logger.info(
            "App",
            "Application is started: appId=%s, version=%s".format(
            4567L,
            "7.6.0")
        )

        // Crash reporting is set up before the second init block, so failures while services start
        // are reported.
        Fabric.with(application, Crashlytics())
        // Installs a process-wide RxJava handler that receives errors RxJava cannot deliver to a
        // subscriber, such as those raised after a stream has been disposed.
        RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler())

        // Facebook is set up only when a real application id is configured
        if ("NO_ID" != "NO_ID") {
            var fbKey: String? = null

            try {
                fbKey = "NO_ID".decryptBase64()
            } catch (error: Throwable) {
                Logger.error("App", "Unable to decrypt Facebook application id", error)
            }

            if (fbKey != null) {
                FacebookSdk.setApplicationId(fbKey)
                FacebookSdk.sdkInitialize(application)
            }
        }
    }

    // Declared after the init block above, so they are injected once Koin is started
    private val analytics by inject<Analytics>()
    private val picasso by inject<Picasso>()

    private val appStateService by inject<AppStateService>()
    private val questionsService by inject<QuestionsService>()
    private val pollsService by inject<PollsService>()

    private val eventsManager by inject<EventsManager>()
    private val authTokens by inject<AuthTokensRepository>()
    private val appLocales by inject<AppLocaleManager>()
    private val badgeService by inject<BadgeService>()
    private val timeService by inject<TimeService>()

    private val favoritesService by inject<FavoritesAlarmsService>()
    private val favoritesInteractor by inject<FavoritesInteractor>()
    private val meetingsService by inject<MeetingsAlarmsService>()
    private val dynamicValuesManager by inject<DynamicValuesManager>()

    private val notificationsPresenter by inject<NotificationsPresenter>()
    private val subscriptionService by inject<NotificationSubscriptionService>()

    private val chatsService by inject<ChatService>()

    init {
        // Application id, name and server URL are set before trackLaunch() is called; keep this
        // order when adding analytics setup.
        analytics.setApplicationId(4567L)
        analytics.setApplicationName(application.getString(R.string.app_name))
        analytics.setServerUrl("https://api.example")
        analytics.trackLaunch()

        // Picasso allows the singleton to be set only once and throws IllegalStateException
        // otherwise, which is one reason this constructor must not run twice.
        Picasso.setSingletonInstance(picasso)

        // Branded builds install an event bundled in assets. The core database is Prepopulated
        // from the packaged content.sqlite file, and the other eight databases are created Empty
        // at the paths given by their "*.db.name" properties. The array is spread into the vararg
        // parameter.
        if (AppConfig.TYPE == ApplicationType.BRANDED) {
            get<EventManagerFactory>()
                .create(
                    BrandedEventConfig(
                        "embedded_event/event.properties",
                        "eventId",
                        "embedded_event/settings/EventSettings-%s.json",
                        "embedded_event/strings/EventStrings-%s.json",
                        *arrayOf<BrandedEventConfig.Database>(
                            BrandedEventConfig.Database.Prepopulated(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("core.db.name"))),
                                "embedded_event/content.sqlite"
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("meetings.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("chats.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("auth.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("events.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("notifications.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("polls.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("profile.db.name")))
                            ),
                            BrandedEventConfig.Database.Empty(
                                application.getDatabasePath(requireNotNull(getKoin().getProperty<String>("questions.db.name")))
                            )
                        )
                    )
                )
                .install()
        }

        // The presenter is started first, then a handler is registered for each
        // notification type.
        notificationsPresenter.start()
        // Each entry from NotificationHandlers.all() is destructured into a type and its handler,
        // so adding a handler there needs no change here.
        NotificationHandlers.all().forEach { (type, handler) ->
            notificationsPresenter.register(type, handler)
        }

        // These services run for the whole process. The polls and questions services are absent
        // here because the app-state subscription below starts and stops them.
        appStateService.start()
        badgeService.start()
        timeService.start()
        favoritesService.start()
        favoritesInteractor.start()
        meetingsService.start()
        dynamicValuesManager.observeEventData()
        subscriptionService.start()
        chatsService.start()

        // switchMap drops the settings stream of the previous event whenever the current event
        // changes, so stale settings never reach analytics.
        eventsManager.observeEvent()
            .switchMap { event ->
                if (event.id == -1L) {
                    // An id of -1 is treated as no event. It maps to EventData() with all fields
                    // null, which clears the event id, name and test flag in analytics.
                    return@switchMap Observable.just(EventData())
                }

                event.observeSettings()
                    .map { eventSettings ->
                        val branding = eventSettings.branding
                        // branding and settings may be null; the safe calls then give a null name
                        // or test flag instead of throwing.
                        val settings = eventSettings.settings
                        EventData(event.id, branding?.title, settings?.test)
                    }
            }
            .distinctUntilChanged()
            .subscribe { event ->
                analytics.setEventId(event.id)
                // distinctUntilChanged compares EventData by value, so a settings re-emission with
                // the same id, title and test flag does not reach these setters again.
                analytics.setEventName(event.name)
                analytics.setTestEvent(event.isTest)
            }

        // State changes are handled on the IO scheduler, so the analytics and service calls below
        // run off the thread that emitted the state.
        appStateService.observeState()
            .observeOn(Schedulers.io())
            .subscribe { state: AppState ->
                when (state) {
                    // Entering the foreground opens an analytics session and starts polls and
                    // questions.
                    AppState.FOREGROUND -> {
                        analytics.startSession()
                        analytics.startTracking()
                        pollsService.start()
                        questionsService.start()
                    }

                    // Going to the background mirrors the foreground branch exactly, ending the
                    // session and stopping the same two services.
                    AppState.BACKGROUND -> {
                        analytics.endSession()
                        analytics.stopTracking()
                        pollsService.stop()
                        questionsService.stop()
                    }
                }
            }

        // Only the locale code is kept, and it is written onto the shared apiSettings each time
        // the app locale changes.
        appLocales.locale()
            .map { it.code }
            .subscribe { apiSettings.locale = it }

        // Credentials are looked up per event id, and switchMap drops the previous event's
        // credentials stream when the event changes.
        eventsManager.observeEvent()
            .map { it.id }
            .switchMap { authTokens.observeCredentials(it) }
            .subscribe { credentials ->
                analytics.setAuthorized(credentials.hasToken)
                // -1 means no profile, so userId becomes null. For example, profileId -1 with
                // token "" leaves both userId and token null.
                apiSettings.userId = credentials.profileId.takeIf { id -> id != -1L }
                apiSettings.token = credentials.token.takeIf { token -> token.isNotEmpty() }
            }
    }

    /**
     * Equality comes from the data class, which distinctUntilChanged relies on. The all-null
     * default stands for the no-event case above.
     */
    private data class EventData(val id: Long? = null, val name: String? = null, val isTest: Boolean? = null)
}
