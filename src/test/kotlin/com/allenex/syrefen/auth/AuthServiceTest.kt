/*
 * Tests the sign-in service and the enter-PIN screen built on it. Fakes stand for the API and
 * profile storage, while credentials, history and registration state use real preferences. The
 * fake API accepts only the PIN 123456 and answers with the current response, which one test swaps
 * for one awaiting moderation; profiles are kept in a map by event id. The later tests drive the
 * PIN presenter and view through Koin, which hands them the same service and API. Rx schedulers
 * are replaced so that every reaction to the input relay has run before the next assertion.
 */
package com.allenex.syrefen.auth

import android.content.Context
import com.allenex.syrefen.fake
import org.robolectric.RuntimeEnvironment
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.exception.UnauthorizedException
import com.allenex.syrefen.api.mobile.entities.AuthResponse
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.api.mobile.entities.RegistrationStatus
import com.allenex.syrefen.auth.data.PrefsAuthHistory
import com.allenex.syrefen.auth.data.PrefsRegistrationState
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.auth.service.AuthException
import com.allenex.syrefen.auth.service.AuthServiceImpl
import com.allenex.syrefen.auth.service.LoginRestrictions
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import com.allenex.syrefen.api.mobile.entities.PinStatus
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.common.AuthNavigator
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.enterpin.AuthEnterPinModel
import com.allenex.syrefen.registration.enterpin.AuthEnterPinPresenter
import com.allenex.syrefen.registration.enterpin.EnterPinRouter
import com.allenex.syrefen.registration.enterpin.EnterPinScreen
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import android.app.Activity
import android.widget.EditText
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.registration.enterpin.EnterPinViewFactory
import org.robolectric.Robolectric
import org.junit.Before
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val eventPreferences = DefaultEventPreferences(context)
    private val credentials = SecureCredentialsRepository(context, eventPreferences)
    private val profiles = mutableMapOf<Long, ProfileEntity>()
    /**
     * The answer to every accepted sign-in. It is a var so a test can swap in a response without a
     * token.
     */
    private var response = AuthResponse(42L, "attendee-token", RegistrationStatus.REGISTERED)
    /**
     * Records ok for each accepted PIN and sent for each PIN sent, so an empty list shows neither
     * happened.
     */
    private val pins = mutableListOf<String>()

    /**
     * Answers by method name. signRequest takes the PIN as its second argument and accepts only
     * 123456, recording ok; a wrong PIN fails with the message the screen later shows as its
     * error. sendPin records sent. A profile is built from JSON holding only the id taken from the
     * third argument. Any other call throws.
     */
    private val userApi = fake<UserApi> { name, args ->
        when (name) {
            "signRequest" -> if (args[1] == "123456") Single.just(response).also { pins += "ok" }
                else Single.error(UnauthorizedException("Invalid pin code"))
            "socialAuth" -> Single.just(response)
            "chownProfile" -> Completable.complete()
            "sendPin" -> Single.just(PinStatus(true, "sms", "+7 *** 45")).also { pins += "sent" }
            "getProfileForEvent" -> Single.just(Gson().fromJson("""{"id":${args[2]}}""", Profile::class.java))
            else -> throw UnsupportedOperationException(name)
        }
    }

    /**
     * Profiles are stored and removed by event id, which is how the tests check that a login
     * stored one and a logout removed it.
     */
    private val profileRepository = fake<ProfileRepository> { name, args ->
        when (name) {
            "saveProfile" -> Completable.fromAction { (args[0] as ProfileEntity).let { profiles[it.eventId] = it } }
            "saveTextValues" -> Completable.complete()
            "findProfile" -> Maybe.fromCallable { profiles[args[0] as Long] }
            "deleteProfile" -> Completable.fromAction { profiles.remove(args[0] as Long) }
            else -> throw UnsupportedOperationException(name)
        }
    }

    private val service = AuthServiceImpl(
        "device-1",
        SharedPreferencesStore(context, "auth-test"),
        profileRepository,
        userApi,
        credentials,
        PrefsAuthHistory(SharedPreferencesStore(context, "auth-test")),
        PrefsRegistrationState(eventPreferences),
        fake<EventRepository> { _, _ -> Maybe.just("api-token") },
        fake<EventStringsRepository> { name, _ -> throw UnsupportedOperationException(name) },
        fake<ContentInfo> { name, _ -> throw UnsupportedOperationException(name) },
        LoginRestrictions(5, 10 * 60_000L, 5 * 60_000L)
    )

    @Test
    fun pinLoginSignsInForTheEventAndStoresTheToken() {
        // Subscribed before the login so that the LoggedIn action is caught.
        val actions = service.observeAuthState().test()

        val profile = service.login(7L, "123456").blockingGet()

        assertEquals(42L, profile.profileId)
        assertEquals(7L, profiles[7L]?.eventId)
        assertEquals("attendee-token", credentials.observeCredentials(7L).blockingFirst().token)
        // Credentials are kept per event, so event 8 has none.
        assertTrue(credentials.getCurrentCredentials(8L).isEmpty.blockingGet())
        val loggedIn = actions.values().single() as AuthAction.LoggedIn
        assertEquals(7L to 42L, loggedIn.eventId to loggedIn.userId)
    }

    @Test
    fun wrongPinFailsAndStoresNothing() {
        service.login(7L, "000000").test().await().assertError(UnauthorizedException::class.java)

        assertTrue(credentials.getCurrentCredentials(7L).isEmpty.blockingGet())
        assertTrue(profiles.isEmpty())
    }

    @Test
    fun fiveFailedAttemptsBlockTheLoginUntilASuccess() {
        // Four failures leave the login open. The fifth blocks it, and the block holds only for
        // the screen key it was recorded under.
        repeat(4) { service.recordLoginAttempt(false, "pin", "000000") }
        assertTrue(service.isLoginAllowed("pin"))

        service.recordLoginAttempt(false, "pin", "000000")
        assertFalse(service.isLoginAllowed("pin"))
        // Right after the block, more than four minutes of it remain.
        assertTrue(service.millisToLoginBlockFinished("pin") > 4 * 60_000L)
        assertTrue(service.isLoginAllowed("other screen"))

        // A success on the blocked key opens it again.
        service.recordLoginAttempt(true, "pin", "123456")
        assertTrue(service.isLoginAllowed("pin"))
    }

    @Test
    fun pinAndSocialLoginsAwaitingModerationAreRefusedAndCleanUp() {
        // The server answers a sign-up awaiting approval with its status and no token.
        response = AuthResponse(42L, null, RegistrationStatus.PREMODERATION)

        // The PIN login and the social login run against the same moderation answer and must end
        // the same way.
        for (login in listOf(service.login(7L, "123456"), service.socialLogin(7L, "vk", "social-token", "u1", null))) {
            val error = login.test().await().errors().single()

            assertEquals(AuthError.Type.MODERATION, (error as AuthException).error.type)
            assertTrue(credentials.getCurrentCredentials(7L).isEmpty.blockingGet())
        }
    }

    @Test
    fun logoutClearsTheCredentialsAndPublishesLoggedOut() {
        service.login(7L, "123456").blockingGet()
        val actions = service.observeAuthState().test()

        service.logout(7L).blockingAwait()

        // After logout, the credentials stream gives an entry with profile id -1 rather than an
        // empty stream.
        assertEquals(-1L, credentials.observeCredentials(7L).blockingFirst().profileId)
        assertTrue(profiles.isEmpty())
        assertTrue(actions.values().single() is AuthAction.LoggedOut)
        // A second logout, with no credentials left, fails unless it is silent, in which case it
        // just completes.
        service.logout(7L).test().await().assertError(UnauthorizedException::class.java)
        service.logout(7L, silent = true).test().await().assertComplete()
    }

    private val shown = mutableListOf<String>()
    private val authorized = mutableListOf<String>()

    /**
     * The screen records the calls the tests check: the description, the blocked notice, each
     * error and the pending notice. The other methods do nothing.
     */
    private val screen = object : EnterPinScreen {
        override val inputRelay = BehaviorRelay.createDefault("")
        override fun setPinLength(length: Int) = Unit
        override fun clearPin() = Unit
        override fun focusPin() = Unit
        override fun setResendButtonText(stringRes: Int, vararg formatArgs: Any?) = Unit
        override fun setDescription(description: CharSequence?) { shown += "description $description" }
        override fun setRegisterButtonTitle(titleRes: Int) = Unit
        override fun setRegisterButtonVisible(visible: Boolean) = Unit
        override fun setSendPinButtonEnabled(enabled: Boolean) = Unit
        override fun setSendPinButtonVisible(visible: Boolean) = Unit
        override fun showLoginBlocked(millis: Long) { shown += "blocked" }
        override fun showErrorDialog(errorDescription: CharSequence, action: (() -> Unit)?) { shown += "error $errorDescription" }
        override fun showSignupPending() { shown += "pending" }
        override fun hideLoading() = Unit
        override fun showLoading() = Unit
    }

    /**
     * Records each navigation call by method name and argument list, such as onAuthorized
     * [PROFILE, PHONE].
     */
    private val navigation = fake<RegistrationNavigation> { name, args -> authorized += "$name ${args.toList()}"; Unit }

    @Before
    fun startKoin() {
        // Trampoline schedulers run the presenter's work at once on the calling thread. Each
        // accept on the input relay has therefore finished, login included, before the next line
        // runs.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            // A PIN length of 6 is given as a Koin property, matching the six-character inputs
            // below.
            properties(mapOf("app.auth.pinLength" to 6))
            modules(module {
                single<AuthService> { service }
                single { userApi }
            })
        }
    }

    @After
    fun stopKoinAndRx() {
        stopKoin()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Builds the PIN presenter for event 7 with an optional registration scope and attaches it to
     * the recording screen.
     */
    private fun enterPin(scope: RegistrationScopeModel? = null) = AuthEnterPinPresenter(
        context, AuthEnterPinModel(7L, scope, AuthSource.PROFILE), fake<EnterPinRouter> { _, _ -> Unit },
        AuthNavigator(AuthSource.PROFILE, navigation)
    ).also { it.attach(screen) }

    @Test
    fun enteringTheWholePinSignsInAndLeavesRegistration() {
        enterPin(RegistrationScopeModel(42L, RegistrationScopeModel.AttendeeType.PHONE, AuthMethod.PHONE, "+7 912 345"))

        // Three digits padded with spaces are not a whole PIN: no error is shown for them, so only
        // the second input signs in.
        screen.inputRelay.accept("123   ")
        screen.inputRelay.accept("123456")

        // The description shown is the phone number from the scope.
        assertEquals(listOf("description +7 912 345"), shown)
        assertEquals(listOf("onAuthorized [PROFILE, PHONE]"), authorized)
        assertEquals("attendee-token", credentials.observeCredentials(7L).blockingFirst().token)
    }

    @Test
    fun wrongPinsShowTheServerErrorUntilTheEntryIsBlocked() {
        val presenter = enterPin()

        repeat(4) { screen.inputRelay.accept("000000") }
        // drop(1) skips the entry recorded before any PIN was typed. Each of the four wrong PINs
        // shows the server's message.
        assertEquals(List(4) { "error Invalid pin code" }, shown.drop(1))

        screen.inputRelay.accept("000000")
        screen.inputRelay.accept("123456")
        // The fifth wrong PIN and then the right one both show the block. pins staying empty shows
        // the right PIN was never accepted.
        assertEquals(listOf("blocked", "blocked"), shown.takeLast(2))
        assertTrue(pins.isEmpty() && authorized.isEmpty())

        // Skipping closes registration with no arguments.
        presenter.onSkipClicked()
        assertEquals(listOf("close []"), authorized)
    }

    @Test
    fun typingThePinOnTheEnterPinScreenSignsIn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An AppCompat theme is set on the activity for the view built below.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        // Every toolbar call answers false.
        val toolbar = fake<ToolbarPresenter> { _, _ -> false }
        val view = EnterPinViewFactory().createView(activity, 7L, AuthSource.PROFILE, toolbar, null, navigation,
            fake<EnterPinRouter> { _, _ -> Unit })
        activity.setContentView(view)
        val input = view.findViewById<EditText>(R.id.authEnterPinEditText)

        // Typing the whole PIN into the field signs in. With no registration scope, the second
        // argument is null.
        input.setText("123456")

        assertEquals(listOf("onAuthorized [PROFILE, null]"), authorized)
        assertEquals("attendee-token", credentials.observeCredentials(7L).blockingFirst().token)
    }
}
