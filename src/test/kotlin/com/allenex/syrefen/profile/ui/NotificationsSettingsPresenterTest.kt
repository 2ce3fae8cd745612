/*
 * Covers NotificationsSettingsPresenter twice. Once it runs through NotificationsSettingsModel
 * over apiModule and StubServer, reading a session's settings and saving them back to the server.
 * Once it runs with a NotificationsSettingsStore whose load fails, showing the API error. The view
 * and the navigator log their calls to calls, and trampoline schedulers keep everything inside
 * each call.
 */
package com.allenex.syrefen.profile.ui

import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import com.allenex.syrefen.profile.ui.notifications.*
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.Session
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NotificationsSettingsPresenterTest {

    private val calls = mutableListOf<String>()
    /**
     * What store() loads; the failure test swaps it for an error before attaching.
     */
    private var stored: Single<NotificationsSettings> = Single.just(NotificationsSettings(phone = true, email = false, push = true))

    /**
     * Builds a store with a fixed email and phone whose saves only log the settings.
     */
    private fun store(email: String, phone: String) = object : NotificationsSettingsStore {
        override val email = email
        override val phone = phone
        override fun loadSettings() = stored
        override fun saveSettings(settings: NotificationsSettings) = Completable.fromAction { calls += "saved $settings" }
    }

    private val view = answering<NotificationsView>(
        "showLoading" to { _ -> Unit }, "showContent" to { _ -> calls += "content"; Unit },
        "showEmail" to { a -> calls += "email ${a!![0]} ${a[1]}"; Unit }, "hideEmail" to { _ -> calls += "no email"; Unit },
        "showPhone" to { a -> calls += "sms ${a!![0]} ${a[1]}"; Unit }, "hideSms" to { _ -> calls += "no sms"; Unit },
        "showPush" to { a -> calls += "push ${a!![0]}"; Unit }, "showApiError" to { _ -> calls += "api error"; Unit }
    )
    private val router = answering<NotificationsNavigator>("close" to { _ -> calls += "closed"; Unit })

    @Before fun setUp() = useTrampolineSchedulers()
    @After fun tearDown() = resetSchedulers()

    @Test
    fun theSignedInUsersSettingsAreReadFromTheServerAndSavedThere() {
        // The session for this token carries ids 1001 and 12; the client config below sends the
        // same token.
        StubServer.start().store.sessions["notifications-token"] = Session(1001, 12)
        val config = ClientConfig("https://api.example/", null).apply { token = "notifications-token" }
        // startKoin returns the KoinApplication, so the UserApi comes from the same context the
        // model uses.
        val api = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/")); modules(apiModule) }.koin.get<UserApi>()
        // finally stops Koin even when an assertion fails, so the context does not leak into other
        // tests.
        try {
            // A blank email gives hideEmail, while the phone is shown together with its SMS flag.
            val presenter = NotificationsSettingsPresenter(NotificationsSettingsModel(" ", "+79001234567"), router)
            presenter.attach(view)
            assertEquals(listOf("no email", "sms +79001234567 false", "push true", "content"), calls)

            // The switches passed here become the settings the server reads back below.
            presenter.saveSettings(email = false, sms = true, push = false)
            assertEquals("closed", calls.last())
            assertEquals(NotificationsSettings(phone = true, email = false, push = false), api.getNotificationsSettings().blockingGet())
        } finally {
            stopKoin()
        }
    }

    @Test
    fun anApiFailureShowsTheApiError() {
        stored = Single.error(ApiException(500, "down"))
        NotificationsSettingsPresenter(store("a@example.org", ""), router).attach(view)
        // A failed load shows only the API error, with no content.
        assertEquals(listOf("api error"), calls)
    }
}
