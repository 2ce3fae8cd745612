/*
 * Robolectric test of the React Native page and its native modules. setUp swaps in trampoline
 * schedulers and fills Koin with proxies built by answering: a profile repository backed by the
 * profiles map, plus fixed locale, content, settings and badge answers. reactPage wraps the
 * activity in a ContextWrapper that serves the navigation host and the navigation service under
 * custom service names. It also builds a real auth navigator and a path router, a closer and a
 * sign-in behaviour that all record into calls. The test takes the modules from the live React
 * context, calls them with Answer promises, and checks the settled values and the recorded calls
 * in order.
 */
package com.allenex.syrefen.react

import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType
import com.allenex.syrefen.auth.data.PrefsAuthHistory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.auth.service.DefaultNavigatorFactory
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.ui.answering
import com.allenex.syrefen.profile.ui.resetSchedulers
import com.allenex.syrefen.profile.ui.useTrampolineSchedulers
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.locale.AppLocale
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.ui.common.view.LoadingView
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReactPageTest {

    /**
     * Collects each resolved value, or each rejection's code or throwable, in call order. One
     * Answer can therefore check the outcome and order of several calls.
     */
    private class Answer : Promise {
        val results = mutableListOf<Any?>()
        override fun resolve(value: Any?) { results += value }
        override fun reject(code: String, message: String) { results += code }
        override fun reject(code: String, message: String, throwable: Throwable) { results += code }
        override fun reject(throwable: Throwable) { results += throwable }
    }

    /**
     * Shared by the navigation service, the sign-in behaviour, the path router and the closer, so
     * the final assertion checks their order across all of them.
     */
    private val calls = mutableListOf<String>()
    /**
     * findProfile matches on the entity's eventId, not on the map key.
     */
    private val profiles = mutableMapOf<Long, ProfileEntity>()

    @Before
    fun setUp() {
        // Makes the presenters' io and main-thread work run in place. tearDown restores the
        // schedulers with resetSchedulers.
        useTrampolineSchedulers()
        startKoin {
            modules(module {
                single<ProfileRepository> {
                    // Maybe.fromCallable completes empty when the callable returns null, so
                    // findProfile is empty until a profile with a matching eventId is put in the
                    // map.
                    answering("findProfile" to { a -> Maybe.fromCallable { profiles.values.firstOrNull { it.eventId == a!![0] } } },
                            "observeProfile" to { _ -> Maybe.empty<ProfileEntity>() },
                            "fetchProfiles" to { _ -> Single.just(profiles.values.toList()) })
                }
                single<AppLocaleManager> { answering("current" to { _ -> AppLocale("en") }) }
                single<ContentInfo> { answering("currentLocale" to { _ -> Observable.just("en") }) }
                single<EventSettingsRepository> { answering("getSettingsStream" to { _ -> Observable.just(EventSettings()) }) }
                // Every badge request answers 3, which is the last value the test expects from
                // getBadgeValue.
                single<BadgeService> { answering("getBadge" to { _ -> Observable.just<Badge<*>>(Badge.Value(3)) }) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        resetSchedulers()
    }

    private fun reactPage(): ReactView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val context = object : ContextWrapper(activity) {
            // Only these two names are answered here. Every other service name goes to the wrapped
            // activity.
            override fun getSystemService(name: String): Any? = when (name) {
                "syrefen.activity-service" -> object : NavigationHost { override val activity: Activity = activity }
                "syrefen.navigation-service" -> object : NavigationService {
                    override fun onBackPressed() { calls += "back" }
                    override fun openMenu() { calls += "menu" }
                    // Enabling or disabling navigation is not recorded.
                    override fun setNavigationEnabled(enabled: Boolean) {}
                }
                else -> super.getSystemService(name)
            }
        }
        // The navigator's events manager reports event 1001 as current. Auth history is kept in
        // the "auth-history" preferences.
        val auth = DefaultNavigatorFactory(
                answering<EventsManager>("observeEvent" to { _ -> Observable.just(answering<EventSnapshot>("getId" to { _ -> 1001L })) }),
                get(), PrefsAuthHistory(SharedPreferencesStore(activity, "auth-history"))
        ).create(object : NavigatorBehaviour {
            // This entry is the "sign in" the final assertion expects after "back".
            override fun signInNewAttendee() = Completable.fromAction { calls += "sign in" }
            override fun signInAttendee(attendeeId: Long) = Completable.fromAction { calls += "sign in $attendeeId" }
        })
        val paths = object : AppPathRouter {
            // Records the path followed by the bundle's "title" string, or "null" when no bundle
            // is given.
            override fun route(path: String, bundle: Bundle?) = Completable.fromAction { calls += "$path ${bundle?.getString("title")}" }
        }
        val closer = object : ReactCloser { override fun close() { calls += "close" } }
        val config = ReactConfig("Feed", "feed.bundle", ContentType.ASSET, ReactViewType.SOCIAL_FEED, properties = null)
        // The cast throws ClassCastException if the factory returns anything other than a
        // ReactView.
        return DefaultReactViewFactory().createView(context, 1001L, config, auth, paths, NavigationPresenter(context, Observable.just(0)), closer) as ReactView
    }

    /**
     * Reads the ProfileRepository that setUp registered in the global Koin context.
     */
    private fun get(): ProfileRepository = org.koin.core.context.GlobalContext.get().koin.get()

    @Test
    fun modulesReachTheNavigatorAndTheAuthServiceAndSettleTheirPromises() {
        val page = reactPage()
        page.onViewAppeared()
        // Both !! throw unless appearing has set up the React instance and its current context.
        val context = page.findViewById<ReactRootView>(R.id.reactView).reactInstanceManager!!.currentReactContext!!

        val app = context.getNativeModule(ReactModuleApp::class.java)
        // Once the application reports itself loaded, the loading view is GONE.
        app.onApplicationLoaded()
        assertEquals(View.GONE, page.findViewById<LoadingView>(R.id.reactLoadingView).visibility)
        val info = Answer()
        app.getCurrentEventId(info)
        app.getLocale(info)
        app.getBadgeValue(info)
        // The three promises settle in call order. The id is expected as the Int 1001, so list
        // equality needs the module to resolve an Int, not a Long.
        assertEquals(listOf<Any?>(1001, "en", 3), info.results)

        val opened = Answer()
        // The open is routed with its title and its promise resolves null.
        context.getNativeModule(ReactModuleNavigator::class.java).openUrlWithTitle("https://example.org/agenda", "Agenda", opened)
        context.getNativeModule(ReactModuleNavigator::class.java).close()
        assertEquals(listOf<Any?>(null), opened.results)

        val signedIn = Answer()
        val authenticator = context.getNativeModule(ReactModuleAuthenticator::class.java)
        // The first auth, for 7, ends in the rejection code "ev_auth_illegal_state". Before the
        // results are checked, a profile for event 1001 is added and the page disappears and
        // reappears, and the second auth resolves true.
        authenticator.auth(7, signedIn)
        authenticator.auth(1001, signedIn)
        // The third argument is the event id, 1001, which is what findProfile matches on.
        profiles[42L] = ProfileEntity(42L, 0L, 1001L, groups = emptyList())
        page.onViewDisappeared()
        page.onViewAppeared()
        assertEquals(listOf<Any?>("ev_auth_illegal_state", true), signedIn.results)

        // true means the page handled back itself.
        assertEquals(true, page.onBackPressed())
        assertEquals(listOf("https://example.org/agenda Agenda", "back", "sign in", "close"), calls)
    }
}
