/*
 * Tests of the registration root screen for event 7. start sends main-thread work to the
 * trampoline scheduler and fills Koin with fakes: content in "ru", the given event strings, and
 * settings whose profile component carries the given isIdUsed flag. It also registers real
 * registration preferences and analytics. The presenter is bound to a fake view and a fake router
 * that record each call into shown and routed. The tests check the texts, sign-up visibility and
 * login title the presenter pushes, what login and skip lead to, and the title and toolbar items
 * of the real view.
 */
package com.allenex.syrefen.registration

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.analytics.AnalyticsBackend
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.auth.data.AuthPreferences
import com.allenex.syrefen.auth.data.PrefsRegistrationState
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.registration.root.AuthRootModel
import com.allenex.syrefen.registration.root.RootPresenterImpl
import com.allenex.syrefen.registration.root.RootRouter
import com.allenex.syrefen.registration.root.RootView
import android.app.Activity
import android.widget.TextView
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.root.DefaultRootViewFactory
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import io.reactivex.Observable
import org.robolectric.Robolectric
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthRootTest {

    /**
     * Each entry is the method name and its arguments as a list, e.g. "setRegisterButtonVisible
     * [false]".
     */
    private val shown = mutableListOf<String>()
    private val routed = mutableListOf<String>()
    /**
     * Backed by the app's real preferences. The same object is registered in Koin, so the test can
     * read the skipped state back directly.
     */
    private val preferences = PrefsRegistrationState(DefaultEventPreferences(RuntimeEnvironment.getApplication()))

    /**
     * Call this once per test only: Koin refuses to start twice, and stop() ends it after each
     * test.
     */
    private fun start(strings: EventStrings, idUsed: Boolean): RootPresenterImpl {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            modules(module {
                // The lambda ignores the method name, so every call on this fake gets the same
                // answer.
                single { fake<ContentInfo> { _, _ -> Observable.just("ru") } }
                single { fake<EventStringsRepository> { _, _ -> Single.just(strings) } }
                single {
                    fake<EventSettingsRepository> { _, _ ->
                        Observable.just(EventSettings(_components = listOf(ProfileComponent(settings = ProfileComponent.Settings(isIdUsed = idUsed)))))
                    }
                }
                single<AuthPreferences> { preferences }
                single { Analytics(AnalyticsBackend()) }
            })
        }
        val view = fake<RootView> { name, args -> shown += "$name ${args.toList()}"; Unit }
        // also binds the view before start returns, so the view's first calls are already recorded
        // when a test asserts.
        return RootPresenterImpl(AuthRootModel(7L), fake<RootRouter> { name, _ -> routed += name; Unit })
            .also { it.bind(view) }
    }

    @After
    fun stop() {
        stopKoin()
        RxAndroidPlugins.reset()
    }

    @Test
    fun showsTheEventsRegistrationTextsAndHidesSignupWhenIdsAreUsed() {
        // The registration info has a title and no description, so setTitleAndDescription gets
        // "Got an ID?" and null.
        val presenter = start(EventStrings(EventStrings.RegistrationInfo("Got an ID?", null)), idUsed = true)

        assertEquals(listOf(
            "setTitleAndDescription [Got an ID?, null]",
            "setRegisterButtonVisible [false]",
            "setLoginButtonTitle [${R.string.auth_root_signin_with_id}]"
        ), shown)

        presenter.onLoginClicked()
        presenter.onSkipClicked()
        // Login leads to openLogin and skip leads to close, in click order.
        assertEquals(listOf("openLogin", "close"), routed)
        // Skipping also stores the skipped state for event 7.
        assertTrue(preferences.isRegistrationSkipped(7L))
    }

    @Test
    fun fallsBackToTheBuiltInTextsAndOffersSignup() {
        // With no registration info, the presenter falls back to setDefaultTexts, which takes no
        // arguments.
        start(EventStrings(), idUsed = false)

        assertEquals(listOf(
            "setDefaultTexts []",
            "setRegisterButtonVisible [true]",
            "setLoginButtonTitle [${R.string.auth_root_signin}]"
        ), shown)
    }

    @Test
    fun rootScreenShowsTheEventsTitleWithSkipForAnOptionalRegistration() {
        start(EventStrings(EventStrings.RegistrationInfo("Got an ID?", "Sign in")), idUsed = false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val info = RegistrationInfo2(7L, AuthUi.Mode.INITIAL, AuthUi.Context.MENU, AuthSource.PROFILE, emptyList(), emptyList())

        // Builds the real root view for event 7 with a toolbar made for an initial, menu-opened
        // sign-in from the profile.
        val view = DefaultRootViewFactory().createView(activity, 7L, NavigationPresenter(activity, Observable.just(0)),
            ToolbarFactory().create(activity, 7L, info), fake<RootRouter> { name, _ -> routed += name; Unit })
        activity.setContentView(view)

        assertEquals("Got an ID?", view.findViewById<TextView>(R.id.authRootTitleView).text.toString())
        val toolbar = view.findViewById<com.allenex.syrefen.registration.common.AuthToolbarView>(R.id.authRootToolbar)
        // For this optional registration the skip item is visible and the exit item is hidden.
        assertEquals(listOf(true, false), listOf(R.id.menu_skip, R.id.menu_exit).map { toolbar.menu.findItem(it).isVisible })
    }
}
