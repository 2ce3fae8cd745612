package com.allenex.syrefen.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.syrefen.locale.updateToAppLocale
import com.syrefen.ui.dynamic.DynamicValuesManager
import com.facebook.react.modules.core.PermissionListener
import com.imagepicker.permissions.OnImagePickerPermissionsCallback
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.lang.ui.LanguageSelector
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.services.navigation.SessionManager
import com.allenex.syrefen.services.navigation.TraversalListener
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.services.notifications.Notification
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.ui.common.dispatcher.Dispatcher
import com.allenex.syrefen.ui.core.SavedStateServices
import com.allenex.syrefen.ui.core.inflation.SyrefenContext
import com.allenex.syrefen.ui.core.inflation.InflationContextWrapper
import com.allenex.syrefen.ui.core.inflation.InflationInterceptor
import com.allenex.syrefen.ui.core.services.BackPressHandler
import com.allenex.syrefen.ui.core.services.PermissionHandler
import com.allenex.syrefen.ui.core.services.TraversalHandler
import com.allenex.syrefen.ui.core.services.ViewFactory
import com.allenex.syrefen.ui.meetings.ConfirmMeetingService
import com.allenex.syrefen.ui.meetings.MeetingsService
import com.allenex.syrefen.ui.profile.ProfileService
import com.allenex.syrefen.ui.registration.RegistrationService
import com.allenex.syrefen.ui.registration.auth.AuthRouter
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.allenex.syrefen.ui.splash.SplashKey
import flow.Flow
import flow.History
import flow.Traversal
import flow.HistoryFilter
import flow.ServicesFactory
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent
import ru.community.kvalter2017.R
import java.util.LinkedList

class MainActivity : AppCompatActivity(),
        BackPressHandler,
        PermissionHandler,
        ViewFactory,
        TraversalHandler,
        TraversalListener,
        OnImagePickerPermissionsCallback,
        NavigationHost,
        NavigationService,
        KoinComponent {

    private var languageSelector: LanguageSelector? = null

    private val notificationPresenter: NotificationsPresenter by inject()
    private val eventsManager: EventsManager by inject()
    private val sessionsManager: SessionManager by inject()
    private val traversal: TraversalManager by inject()

    private val locales: AppLocaleManager by inject()
    private val dynamicValuesManager: DynamicValuesManager by inject()
    private val viewListener: ViewLifecycleCallbacks by inject()
    private val languageSelectorFactory: LanguageSelector.Factory by inject()
    private val authService: AuthService by inject()
    private val eventSettings: EventSettingsRepository by inject()
    private val eventsLocales: EventLocaleRepository by inject()
    private val authFactory: AuthNavigatorFactory by inject()
    private val preferences: CurrentEventStore by inject()

    private val pendingNotifications = LinkedList<Notification>()

    private val pendingActivityResults = LinkedList<ActivityResultEvent>()
    private val pendingPermissionResults = LinkedList<PermissionResultEvent>()

    private val flowServices = FlowServices()
    private val dispatcher = Dispatcher()

    private var reactPermissionListener: PermissionListener? = null

    private val isSplashShowing: Boolean
        get() {
            // This uses the Flow installed in attachBaseContext, so it is valid only after that
            // has run.
            val flow = Flow.get(this)
            return flow.history.top<Any>() is SplashKey
        }

    override fun attachBaseContext(baseContext: Context) {
        // The selector is created before any lifecycle callback, so the non-null assertions in
        // onStop and applyTraversal rely on attachBaseContext having run. The first callback
        // recreates the activity and the second routes to onBackPressed.
        languageSelector = languageSelectorFactory.create(
            { ActivityCompat.recreate(this@MainActivity) },
            { this@MainActivity.onBackPressed() }
        )

        val ctx = baseContext.updateToAppLocale(locales.current().locale)

        // applyOverrideConfiguration has to run before super.attachBaseContext, because a
        // ContextThemeWrapper refuses an override once its resources exist. From O on, the
        // localized base context alone carries the locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            applyOverrideConfiguration(ctx.resources.configuration)
        }

        val installer = Flow
            .configure(ctx, this)
            .defaultKey(SplashKey())
            .dispatcher(dispatcher)
        // Фича для всех компонентов и диалогов, которые должны помнить состояние
        for (service in flowServices.createServices()) {
            installer.addServicesFactory(service)
        }
        val installedContext = installer.install()

        val baseContextWrapper: ContextWrapper = InflationContextWrapper.Builder(installedContext)
            .addListener(dynamicValuesManager)
            .addListener(SyrefenContext(listOf(InflationInterceptor())))
            .build()

        super.attachBaseContext(baseContextWrapper)
    }

    /**
     * Flow saves the history through this filter, so a restored history always ends with
     * SplashKey on top. For example, [Home] becomes [Home, Splash], while [Home, Splash] stays
     * unchanged.
     */
    private val historyFilter = HistoryFilter { history ->
        // The splash screen always has to be on top of a restored history
        if (history.top<Any>() !is SplashKey) {
            history.buildUpon().push(SplashKey()).build()
        } else history
    }

    /**
     * Back with nothing left in Flow's history leaves the activity. If the platform back handling
     * throws, the whole task is finished instead of leaving the activity in a half-handled state.
     */
    private fun onRootBackPressed() {
        try {
            superOnBackPressed()
        } catch (e: Throwable) {
            onCreateBackPressedFallback()
        }
    }

    private fun onCreateBackPressedFallback() = finishAffinity()

    private fun superOnBackPressed() = super.onBackPressed()

    // The activity itself provides these services to the views and screens
    override fun getSystemService(name: String): Any? =
        if (name == "syrefen.activity-service" ||
                name == "syrefen.window-service" ||
                name == "syrefen.navigation-service" ||
                name == "syrefen.inflation-service") {
            // For these four names, the activity itself answers, and the views cast it to the
            // matching service interface. All other names fall through to the platform.
            this
        } else super.getSystemService(name)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable Fullscreen mode
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.a_main)

        val contentView = findViewById<ViewGroup>(R.id.main_content)
        // The content container is bound before the listeners below are added.
        dispatcher.bind(contentView, viewListener)

        dispatcher.brandingBinder = (
                BrandingBinder(
                        eventsManager.observeEvent().switchMap { it.observeSettings() }
                ).apply { bind(findViewById<ImageView>(R.id.root_background)) }
        )

        dispatcher.addListener(this)
        dispatcher.addListener(sessionsManager)
        dispatcher.addListener(traversal)

        // Restored state holds notifications that were still queued when the state was saved.
        if (savedInstanceState != null) {
            flowServices.restoreState(savedInstanceState)
            savedInstanceState
                    .getParcelableArrayList<Notification>(STATE_NOTIFICATIONS)
                    ?.also {
                        pendingNotifications.addAll(it)
                    }
        }

        // The launch intent's notification is read only on a fresh start, so recreating the
        // activity doesn't queue it a second time.
        if (savedInstanceState == null) {
            intent
                    .getParcelableExtra<Notification>(EXTRA_NOTIFICATION)
                    ?.also {
                        pendingNotifications.add(it)
                    }
        }

        authService
                .authStateFlow()
                .filter { event ->
                    // Sign-in is handled only after a sign-out, for the current event with loaded settings and locale
                    event is AuthAction.LoggedOut && preferences.getCurrent() == event.eventId &&
                            eventSettings.getSettingsFile(event.eventId, eventsLocales.getCurrentLocale(event.eventId)).exists()
                }
                .flowOn(Dispatchers.IO)
                .onEach { event ->
                    lifecycleScope.launchWhenStarted {
                        authFactory
                                .create(
                                        AuthRouter(
                                                this@MainActivity,
                                                event.eventId,
                                                eventsManager
                                        )
                                )
                                .awaitSignIn()
                    }
                }
                .launchIn(lifecycleScope)
    }

    /**
     * Shows a notification delivered with a new intent
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent
                .getParcelableExtra<Notification>(EXTRA_NOTIFICATION)
                ?.also {
                    if (isSplashShowing) { // We must wait for the splash to hide before displaying notification
                        pendingNotifications.add(it)
                    } else {
                        notificationPresenter.handle(
                                this,// context
                                it
                        )
                    }
                }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        flowServices.saveState(outState)
        // The list is written only when it has items, and restoring treats a missing key as no
        // notifications.
        if (pendingNotifications.isNotEmpty()) {
            outState.putParcelableArrayList(
                    STATE_NOTIFICATIONS,
                    ArrayList<Notification>(pendingNotifications)
            )
        }
    }

    public override fun onStart() {
        super.onStart()
        // Flow exists once the activity has started.
        Flow.get(this).setHistoryFilter(historyFilter)
    }

    public override fun onStop() {
        super.onStop()

        // The selector is dismissed on every stop. applyTraversal shows it again if a locale is
        // still missing.
        languageSelector!!.dismiss()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (isSplashShowing) { // We must wait for the splash to hide before dispatching the result
            // The arrays are stored as received and are replayed in applyTraversal once the splash
            // is gone.
            pendingPermissionResults.add(
                    PermissionResultEvent(
                            requestCode,
                            permissions,
                            grantResults
                    )
            )
        } else {
            dispatchPermissionResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are queued while the splash is on top and replayed in applyTraversal,
        // in arrival order.
        if (isSplashShowing) {
            pendingActivityResults
                    .add(ActivityResultEvent(requestCode, resultCode, data))
        } else {
            dispatcher.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleBack(back: Boolean) {
        // Flow navigates back only when the dispatcher isn't consuming the back action itself.
        if (!dispatcher.isBusy(back) && !Flow.get(this).goBack()) {
            onRootBackPressed()
        }
    }

    override fun onBackPressed() {
        if (navigationEnabled) handleBack(true)
    }

    /**
     * Screens that must not be left, such as a running sign-in, turn back off meanwhile.
     */
    private var navigationEnabled = true

    override fun setNavigationEnabled(enabled: Boolean) {
        navigationEnabled = enabled
    }

    override fun openMenu() = MenuKey.resetToMenu(Flow.get(this))

    private fun dispatchPermissionResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // The React listener is one-shot: it receives exactly one result and is then cleared. The
        // dispatcher gets the result only when no listener is set, since apply returns the
        // non-null receiver.
        reactPermissionListener
                ?.apply {
                    onRequestPermissionsResult(
                            requestCode,
                            permissions,
                            grantResults
                    )
                    this@MainActivity.reactPermissionListener = null
                }
                ?:dispatcher.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                )
    }

    override fun applyTraversal(traversal: Traversal) {
        // Traversals to the splash are ignored, so queued notifications and results stay queued
        // until a real screen is shown.
        if (traversal.destination.top<Any>() is SplashKey) {
            return
        }

        // Дожидаемся установки языка
        if (locales.selectedLocale() == null && languageSelector!!.showIfNeeded(this)) {
            return
        }

        // отображаем отложенные нотификашки
        while (pendingNotifications.peek() != null) {
            pendingNotifications
                    .poll()
                    ?.also {
                        notificationPresenter.handle(
                                this,
                                it
                        )
                    }
        }

        while (pendingActivityResults.peek() != null) {
            pendingActivityResults
                    .poll()
                    ?.also {
                        dispatcher.onActivityResult(
                                it.requestCode,
                                it.resultCode,
                                it.data
                        )
                    }
        }

        while (pendingPermissionResults.peek() != null) {
            pendingPermissionResults
                    .poll()
                    ?.also {
                        dispatchPermissionResult(
                                it.requestCode,
                                it.permissions,
                                it.grantResults
                        )
                    }
       }
    }

    override fun traversalCompleted(traversal: Traversal) {}

    override fun createView(view: View, attrs: AttributeSet?, li: Int, di: Int) {
        dynamicValuesManager.applyStyle(view, attrs, li, di)
    }

    override fun requestAppPermissions(permissions: Array<out String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun setPermissionListener(listener: PermissionListener) {
        reactPermissionListener = listener
    }

    override val activity: Activity
        get() = this

    private class FlowServices {
        private val services = ArrayList<SavedStateServices>()

        /**
         * Returns the same list that saveState and restoreState iterate.
         */
        fun createServices(): Collection<SavedStateServices> {
            services.add(MeetingsService())
            services.add(ConfirmMeetingService())
            services.add(CommonService())
            services.add(RegistrationService())
            services.add(ProfileService())

            return services
        }

        fun saveState(outState: Bundle) {
            for (service in services) {
                service.saveState(outState)
            }
        }

        fun restoreState(savedState: Bundle) {
            for (service in services) {
                service.restoreState(savedState)
            }
        }
    }

    private class ActivityResultEvent(
            val requestCode: Int,
            val resultCode: Int,
            val data: Intent?
    )

    private class PermissionResultEvent(
            val requestCode: Int,
            val permissions: Array<String>,
            val grantResults: IntArray
    )

    companion object {

        /**
         * The activity that shows the screens of [context]: it answers the "syrefen.activity-service".
         */
        fun get(context: Context): MainActivity = context.getSystemService("syrefen.activity-service") as MainActivity

        /**
         * This is the intent extra that carries a Notification parcelable, read both in onCreate
         * and in onNewIntent.
         */
        private const val EXTRA_NOTIFICATION = "notification"
        /**
         * This is the saved-state key for the notifications that were not yet shown.
         */
        private const val STATE_NOTIFICATIONS = "notifications"
    }
}
