/*
 * Drives the select-method screen of one event through a name search and checks where it goes
 * next. search() starts the stub server, makes RxJava's io and main schedulers run work on the
 * calling thread, and starts Koin with the real apiModule plus fakes for the content language,
 * event settings, event strings and analytics. It then builds the screen into a Robolectric
 * activity, types a name and taps Continue. Every router call is written into routed as text, so
 * each test only compares that list; tearDown undoes Koin and the scheduler hooks before the next
 * test starts them again.
 */
package com.allenex.syrefen.registration

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.analytics.AnalyticsBackend
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.selectmethod.DefaultSelectMethodViewFactory
import com.allenex.syrefen.registration.selectmethod.SelectMethodRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SelectMethodTest {

    /**
     * One entry per router call, in call order, formatted by the router fake in search; JUnit
     * makes a new instance for each test, so it starts empty.
     */
    private val routed = mutableListOf<String>()

    /** The select-method screen of event 1001 (served by the stub server), a name typed and continued. */
    private fun search(name: String, signUpDisabled: Boolean): View {
        StubServer.start()
        // Trampoline schedulers run the search synchronously, so its routing has already happened
        // when performClick returns and the tests need no waiting.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // A single profile component whose isSignUpDisabled flag decides what happens to an
        // unmatched name: sign-up when false, an error on the screen when true.
        val settings = EventSettings(_components = listOf(ProfileComponent(settings = ProfileComponent.Settings(isSignUpDisabled = signUpDisabled))))
        startKoin {
            properties(mapOf("api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/"))
            modules(listOf(apiModule, module {
                single { fake<ContentInfo> { _, _ -> Observable.just("en") } }
                single { fake<EventSettingsRepository> { _, _ -> Observable.just(settings) } }
                single { fake<EventStringsRepository> { _, _ -> Single.just(EventStrings()) } }
                single { Analytics(AnalyticsBackend()) }
            }))
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val info = RegistrationInfo2(1001L, AuthUi.Mode.REGULAR, AuthUi.Context.MENU, AuthSource.PROFILE, emptyList(), emptyList())
        // Records the method name, its first argument and, when the second argument is a list,
        // each item's attendeeId; otherwise null. For example, showSignUp called with Nobody and
        // no list gives "showSignUp Nobody null".
        val router = fake<SelectMethodRouter> { method, args ->
            routed += "$method ${args[0]} ${(args.getOrNull(1) as? List<*>)?.map { (it as ProfileSearchItem).attendeeId }}"; Unit
        }
        val view = DefaultSelectMethodViewFactory().createView(activity, info, ToolbarFactory().create(activity, 1001L, info),
            NavigationPresenter(activity, Observable.just(0)), router, fake<RegistrationNavigation> { _, _ -> Unit })
        activity.setContentView(view)

        // The surrounding spaces are added on purpose: the expected router arguments hold the bare
        // name, so these tests also check that the input is trimmed.
        view.findViewById<EditText>(R.id.authSelectMethodNameView).setText("  $name ")
        view.findViewById<View>(R.id.authSelectMethodContinueButton).performClick()
        return view
    }

    @After
    fun tearDown() {
        // Without stopKoin, the next test's startKoin would find a Koin context still running and
        // fail.
        stopKoin()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun aFoundNameOffersTheAttendeesFound() {
        search("Orlova", signUpDisabled = false)

        assertEquals(listOf("showSearchResults Orlova [11]"), routed)
    }

    @Test
    fun anUnknownNameOpensTheSignUpWhenTheEventTakesSignUps() {
        search("Nobody", signUpDisabled = false)

        assertEquals(listOf("showSignUp Nobody null"), routed)
    }

    @Test
    fun anUnknownNameIsRefusedWhenTheEventTakesNoSignUps() {
        val view = search("Nobody", signUpDisabled = true)

        // Nothing may be routed. The refusal stays on this screen as visible error text, and
        // Continue stays enabled so another name can be tried.
        assertEquals(emptyList<String>(), routed)
        val error = view.findViewById<TextView>(R.id.authSelectMethodErrorView)
        assertEquals(View.VISIBLE to "No attendee was found with these details.", error.visibility to error.text.toString())
        assertEquals(true, view.findViewById<View>(R.id.authSelectMethodContinueButton).isEnabled)
    }
}
