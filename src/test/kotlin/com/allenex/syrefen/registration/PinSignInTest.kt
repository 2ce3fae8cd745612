/*
 * Robolectric tests of PIN sign-in and sign-up against a StubServer, with real API clients, secure
 * credentials storage and AuthServiceImpl. Koin gets content info in "en", event settings fetched
 * from the API on each call, and a map-backed profile repository fake. The enter-PIN screen fake
 * hands out relay, so accepting a string on it submits a PIN. Error calls on that screen are
 * recorded in shown, and navigation calls in authorized. With both schedulers set to trampoline,
 * each step runs to completion before its assertion. Tests read PINs from the server's outbox,
 * then check stored credentials and profiles.
 */
package com.allenex.syrefen.registration

import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.data.PrefsAuthHistory
import com.allenex.syrefen.auth.data.PrefsRegistrationState
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.auth.service.AuthServiceImpl
import com.allenex.syrefen.auth.service.LoginRestrictions
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.registration.common.AuthNavigator
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.enterpin.AuthEnterPinModel
import com.allenex.syrefen.registration.enterpin.AuthEnterPinPresenter
import com.allenex.syrefen.registration.enterpin.EnterPinRouter
import com.allenex.syrefen.registration.enterpin.EnterPinScreen
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.update.EventUpdateService
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.requestpin.AuthRequestPinModel
import java.util.concurrent.atomic.AtomicReference
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import com.allenex.syrefen.country.ui.Country
import com.allenex.syrefen.country.ui.CountrySelectorView
import com.allenex.syrefen.factory.CountrySelectorFactory
import com.allenex.syrefen.registration.requestpin.AuthRequestPinRouter
import com.allenex.syrefen.registration.requestpin.RequestPinPresenter
import com.allenex.syrefen.registration.requestpin.RequestPinView
import android.app.Activity
import android.widget.LinearLayout
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.attendees.AttendeesListener
import com.allenex.syrefen.registration.attendees.DefaultAttendeesViewFactory
import com.allenex.syrefen.registration.common.ToolbarPresenter
import org.robolectric.Robolectric
import io.reactivex.Single
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.registration.quckstart.QuickstartModel
import com.allenex.syrefen.registration.quckstart.QuickstartNavigator
import com.allenex.syrefen.registration.quckstart.QuickstartPresenter
import com.allenex.syrefen.registration.quckstart.QuickstartView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/**
 * Sign-in by a PIN the stub server sends to the attendee, entered on the enter-PIN screen, and by
 * quickstart as an attendee known on the device.
 */
@RunWith(RobolectricTestRunner::class)
class PinSignInTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started per test instance, before Koin is set up in setUp.
     */
    private val server = StubServer.start()
    private val credentials = SecureCredentialsRepository(context, DefaultEventPreferences(context))
    /**
     * saveProfile and findProfile key this map by event id. observeProfile instead searches the
     * values by profileId.
     */
    private val profiles = mutableMapOf<Long, ProfileEntity>()
    private val shown = mutableListOf<String>()
    private val authorized = mutableListOf<String>()

    /**
     * The lambda reads relay only when getInputRelay is called, after construction, by which time
     * the property below is set. The error calls record only their first argument.
     */
    private val screen = fake<EnterPinScreen> { name, args ->
        when (name) {
            "getInputRelay" -> relay
            "showErrorDialog", "showLoginBlocked" -> { shown += "$name ${args.getOrNull(0)}"; Unit }
            else -> Unit
        }
    }
    /**
     * A BehaviorRelay gives its latest value to each new subscriber, so each accept after attach
     * reaches the presenter as a new input.
     */
    private val relay = BehaviorRelay.createDefault("")

    @Before
    fun setUp() {
        // With both schedulers running in place, relay.accept and the presenter calls finish the
        // whole sign-in before returning.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            properties(mapOf("api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/"))
            modules(listOf(apiModule, module {
                val contentInfo = fake<ContentInfo> { _, _ -> Observable.just("en") }
                // Each call fetches the event's content info and then its settings from the API.
                // getSettingsStream gets them as an Observable, and every other method gets the
                // Single. ApiFacade is looked up at call time because this fake is built while the
                // module is still being defined.
                val settings = fake<EventSettingsRepository> { name, _ ->
                    val events = org.koin.core.context.GlobalContext.get().koin.get<ApiFacade>().eventsApi
                    events.getEventSettings(events.getEventContentInfo("kvalter2017", "en").blockingGet().contentPath!!)
                        .let { if (name == "getSettingsStream") it.toObservable() else it }
                }
                single { contentInfo }
                single { settings }
                // fetchTextValues always returns first and last name values for attendee 21, which
                // quickstart shows as the joined name. Any method not listed throws
                // UnsupportedOperationException.
                val profileRepository = fake<ProfileRepository> { name, args ->
                    when (name) {
                        "saveProfile" -> Completable.fromAction { (args[0] as ProfileEntity).let { profiles[it.eventId] = it } }
                        "saveTextValues" -> Completable.complete()
                        "findProfile" -> Maybe.fromCallable { profiles[args[0] as Long] }
                        "deleteProfile" -> Completable.fromAction { profiles.remove(args[0] as Long) }
                        "observeProfile" -> Maybe.fromCallable { profiles.values.find { it.profileId == args[0] } }
                        "fetchTextValues" -> Single.just(listOf(ProfileTextValue(21L, "firstName", "text", "Dmitry", false),
                            ProfileTextValue(21L, "lastName", "text", "Sokolov", false)))
                        else -> throw UnsupportedOperationException(name)
                    }
                }
                single { fake<EventUpdateService> { _, _ -> Completable.complete() } }
                single { profileRepository }
                single<AuthService> {
                    // Auth history shares the "pin-test" preferences with the service's own store.
                    // The strings fake answers null to every call. The restriction arguments work
                    // out to 5, 600000 and 300000.
                    AuthServiceImpl("device-1", SharedPreferencesStore(context, "pin-test"), profileRepository, get(), credentials,
                        PrefsAuthHistory(SharedPreferencesStore(context, "pin-test")), PrefsRegistrationState(DefaultEventPreferences(context)),
                        DefaultEventRepository(contentInfo, settings), fake<EventStringsRepository> { _, _ -> null }, contentInfo,
                        LoginRestrictions(5, 10 * 60_000L, 5 * 60_000L))
                }
            }))
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        // Both plugin sets are reset so the trampoline schedulers don't leak into other test
        // classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Dmitry (attendee 21 of event 1001) asks for a PIN; the enter-PIN screen is shown. */
    private fun requestPin(
        scope: RegistrationScopeModel = RegistrationScopeModel(21L, RegistrationScopeModel.AttendeeType.EMAIL, AuthMethod.EMAIL, "dmitry@mail.example")
    ): AuthEnterPinModel {
        // The model is for event 1001. By default it is scoped to attendee 21 signing in by email.
        val model = AuthEnterPinModel(1001L, scope, AuthSource.PROFILE)
        // Attaching subscribes the presenter to the screen's relay. Navigation calls are recorded
        // as "name [args]".
        AuthEnterPinPresenter(context, model, fake<EnterPinRouter> { _, _ -> Unit },
            AuthNavigator(AuthSource.PROFILE, fake<RegistrationNavigation> { name, args -> authorized += "$name ${args.toList()}"; Unit })
        ).attach(screen)
        // The server puts the PIN message in its outbox. sent must be true or requestPin fails.
        assertEquals(true, model.resendPin().blockingGet().sent)
        return model
    }

    @Test
    fun thePinSentByEmailSignsTheAttendeeIn() {
        requestPin()
        val sent = server.store.outbox.last()
        // Outbox messages read "<contact>: PIN <code>".
        assertTrue(sent.startsWith("dmitry@mail.example: PIN "))

        relay.accept(sent.substringAfter("PIN "))

        assertEquals(emptyList<String>(), shown)
        // The navigator reports the PROFILE source and the EMAIL method.
        assertEquals(listOf("onAuthorized [PROFILE, EMAIL]"), authorized)
        val stored = credentials.observeCredentials(1001L).blockingFirst()
        assertEquals(21L, stored.profileId)
        // The signed-in profile is saved under event 1001 through the repository fake.
        assertEquals(21L, profiles[1001L]?.profileId)
        assertTrue(stored.token.isNotEmpty())
    }

    @Test
    fun aWrongPinIsRefusedWithTheServersAnswer() {
        requestPin()

        // Enters "000000" unless that happens to be the sent PIN, in which case it enters
        // "999999". Either way the PIN is wrong.
        relay.accept("000000".takeIf { it != server.store.outbox.last().substringAfter("PIN ") } ?: "999999")

        // The server answers 401; the API client turns it into its "Invalid pin code".
        assertEquals(listOf("showErrorDialog Invalid pin code"), shown)
        assertTrue(authorized.isEmpty())
        // getCurrentCredentials is empty, so nothing was stored for the event.
        assertTrue(credentials.getCurrentCredentials(1001L).isEmpty.blockingGet())
    }

    @Test
    fun aNewAttendeeSignsUpByPhoneAndGetsThePinBySms() {
        val scope = RegistrationScopeModel()
        // CountryCode(null, null, 0) means no country is chosen up front. register fills the empty
        // scope.
        val model = AuthRequestPinModel(context, 1001L, CountryCode(null, null, 0), RegistrationContact("Ivan", "Petrov"),
            AtomicReference(), scope)

        val phone = model.parsePhone("+7 (912) 345-67-89")
        // The parse yields the country "RU", phone code 7 and the ten national digits without
        // punctuation.
        assertEquals(listOf("RU", 7, "9123456789"), listOf(phone.code.code, phone.code.phoneCode, phone.nationalNumber))
        model.setConfirmationType(ConfirmationType.SMS)
        // The number is rebuilt as "+", the phone code and the national digits, which is the form
        // the outbox entry below starts with.
        model.setPhone("+${phone.code.phoneCode}${phone.nationalNumber}")
        model.register().blockingGet()

        // register sets the scope's method to PHONE. A new enter-PIN model with the same scope
        // therefore sends the PIN by SMS to that number.
        assertEquals(AuthMethod.PHONE, scope.authMethod)
        AuthEnterPinModel(1001L, scope, AuthSource.PROFILE).resendPin().blockingGet()
        assertTrue(server.store.outbox.last().startsWith("+79123456789: PIN "))
    }

    /** Dmitry signed in here before and logged out (his token stays); he continues as himself. */
    @Test
    fun quickstartSignsInAsTheAttendeeKnownOnTheDevice() {
        // The server keeps a session for the earlier token: event 1001, attendee 21.
        server.store.sessions["earlier-token"] = stubs.server.Session(1001L, 21L)
        credentials.saveCredentials(1001L, Credentials(21L, "earlier-token")).andThen(credentials.clearCredentials(1001L)).blockingAwait()
        // A device profile for attendee 21 under event 1001, which quickstart needs.
        profiles[1001L] = ProfileEntity(21L, 21L, 1001L, groups = emptyList())
        // The view fake records every call except showLoading as the method name and its first
        // argument.
        fun quickstart(attendeeId: Long) = QuickstartPresenter(context, QuickstartModel(1001L, attendeeId), true,
            fake<QuickstartNavigator> { _, _ -> Unit }, fake<RegistrationNavigation> { name, args -> authorized += "$name ${args.toList()}"; Unit })
            .apply { attach(fake<QuickstartView> { name, args -> if (name != "showLoading") shown += "$name ${args[0]}"; Unit }) }

        quickstart(21L).onContinueClicked()

        // The name is the repository fake's first and last name values joined by a space.
        assertEquals(listOf("showName Dmitry Sokolov"), shown)
        // Quickstart goes on to the personal info with true.
        assertEquals(listOf("openPersonalInfo [true]"), authorized)
        // Credentials for attendee 21 are current again for event 1001.
        assertEquals(21L, credentials.getCurrentCredentials(1001L).blockingGet().profileId)

        // An attendee with no profile on the device is refused and nobody is signed in anew.
        quickstart(22L).onContinueClicked()
        // The last shown call is the error_api message.
        assertEquals("showError ${context.getString(R.string.error_api)}", shown.last())
        // Still only the first quickstart's navigation call is recorded.
        assertEquals(1, authorized.size)
    }

    /** Among the attendees found, Dmitry picks himself; the PIN sent to him signs him in as attendee 21. */
    @Test
    fun theAttendeeChooserSignsInAsTheChosenAttendee() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val scope = RegistrationScopeModel()
        // The list holds attendee 22 first and attendee 21 second. The listener records its calls
        // into shown.
        val view = DefaultAttendeesViewFactory().create(activity, 1001L, fake<ToolbarPresenter> { _, _ -> false }, scope,
            listOf(ProfileSearchItem(22L, "Elena", "Sokolova"), ProfileSearchItem(21L, "Dmitry", "Sokolov", "Tailspin")),
            fake<AttendeesListener> { name, args -> shown += "$name ${args.toList()}"; Unit })

        // The second row is attendee 21, as the expected contact confirms.
        view.findViewById<LinearLayout>(R.id.authAttendeesListView).getChildAt(1).performClick()
        assertEquals(listOf("onAttendeeSelected [RegistrationContact(firstName=Dmitry, lastName=Sokolov)]"), shown)
        // Uses the scope the chooser filled, so the PIN request is for the chosen attendee.
        requestPin(scope)
        relay.accept(server.store.outbox.last().substringAfter("PIN "))

        // This time the method is USER_FOUND rather than EMAIL.
        assertEquals(listOf("onAuthorized [PROFILE, USER_FOUND]"), authorized)
        assertEquals(21L, credentials.getCurrentCredentials(1001L).blockingGet().profileId)
    }

    /** Ivan picks Germany on the country selector; the PIN request puts +49 before his number (his sign-up awaits approval). */
    @Test
    fun theCountryChosenGivesThePinRequestItsPhoneCode() {
        // The same CountryCode object goes to the selector's interactor and to the request-PIN
        // model. The test expects the country chosen through the first to reach the second.
        val shared = CountryCode(null, null, 0)
        val selector = CountrySelectorFactory.createPresenter(
            CountrySelectorFactory.createInteractor(context, shared), CountrySelectorFactory.createRepository(context))
        val countries = mutableListOf<List<Country>>()
        @Suppress("UNCHECKED_CAST")
        selector.attach(fake<CountrySelectorView> { name, args -> if (name == "showCountries") countries += args[0] as List<Country>; Unit })
        // The last list shown for "+49" must hold exactly one country, or single throws.
        selector.onQueryChanged("+49")
        selector.onCountryClicked(countries.last().single())

        val scope = RegistrationScopeModel()
        val model = AuthRequestPinModel(context, 1001L, shared, RegistrationContact("Ivan", "Petrov"), AtomicReference(), scope)
        RequestPinPresenter(context, model, fake<AuthRequestPinRouter> { name, _ -> authorized += name; Unit }).run {
            attach(fake<RequestPinView> { _, _ -> Unit })
            onConfirmationTypeSelected(ConfirmationType.SMS)
            // With +49 chosen, "151 2345 6789" becomes the number that starts the outbox entry
            // below.
            onSendClicked("151 2345 6789")
        }

        // The request-PIN router is never called.
        assertTrue(authorized.isEmpty())
        // Sending the PIN with the registered scope shows the full number with the chosen code.
        AuthEnterPinModel(1001L, scope, AuthSource.PROFILE).resendPin().blockingGet()
        assertTrue(server.store.outbox.last().startsWith("+4915123456789: PIN "))
    }
}
