/*
 * End-to-end Robolectric tests of session questions against a StubServer. Koin wires the real
 * apiModule and questionsModule to stub URLs, an in-memory SqlDelight database and a secure
 * credentials repository. The EventRepository single fetches and saves the event's settings from
 * the API the first time Koin creates it. signIn goes through the server's PIN flow and stores the
 * token in both the shared ClientConfig and the credentials repository. The tests then ask and
 * like a question, sync server questions into the tab badge, and check that a blank question is
 * refused.
 */
package com.allenex.syrefen.questions

import android.app.Application
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.AuthRequest
import com.allenex.syrefen.api.mobile.entities.SendPinRequest
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.encodeSignature
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventRepository
import com.allenex.syrefen.events.DefaultEventSettingsRepository
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.questions.service.QuestionsService
import com.allenex.syrefen.schedule.ui.details.questions.SessionQuestionsModel
import com.allenex.syrefen.schedule.ui.details.questions.SessionQuestionsTabBadge
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Observable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.allenex.syrefen.sign
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuestionsTest {

    /**
     * Properties are initialised in declaration order, so the stub server runs before the
     * database, the credentials repository and Koin are created.
     */
    private val server = StubServer.start()
    private val context = RuntimeEnvironment.getApplication() as Application
    /**
     * The same object is handed to Koin as the api.settings property. signIn writes the token into
     * it.
     */
    private val config = ClientConfig("https://api.example/", null)
    /**
     * A null database name gives AndroidSqliteDriver an in-memory database, which is fresh for
     * each test instance.
     */
    private val core = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
    private val credentials = SecureCredentialsRepository(context, DefaultEventPreferences(context))
    /**
     * Started in a field initialiser, once per test instance. tearDown's stopKoin must run before
     * the next instance starts Koin again.
     */
    private val koin = startKoin {
        androidContext(context)
        properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/", "questions.db.name" to "questions-test"))
        modules(listOf(apiModule, questionsModule, module {
            single<CredentialsRepository> { credentials }
            single<DeviceIdProvider> { DeviceIdProvider { "device" } }
            // Koin creates singles on first use, so these API calls run when something first asks
            // for EventRepository. The !! throws if the content info has no contentPath. The
            // settings are saved for EVENT before the repository is returned.
            single<EventRepository> { DefaultEventRepository(DefaultContentInfo(core), DefaultEventSettingsRepository(context.filesDir).also { settings ->
                val files = get<ContentFileApi>()
                val folder = get<MobileApi>().contentInfo("kvalter2017", "en").blockingGet().contentPath!!
                settings.saveSettings(EVENT, "en", files.fetchEventSettings(folder).blockingGet()).blockingAwait()
            }) }
        }))
    }.koin

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun signIn() {
        val api = koin.get<MobileApi>()
        api.sendPin(SendPinRequest(EVENT, "dmitry@mail.example")).blockingGet()
        // The server's outbox messages end in "PIN <code>", and substringAfter keeps everything
        // after the first "PIN ".
        val pin = server.store.outbox.last().substringAfter("PIN ")
        // The signed text is the event id followed directly by the PIN. For EVENT 1001 and PIN
        // 123456 it is "1001123456".
        val auth = api.authenticate(sign("$EVENT$pin", "SIGNING_KEY_PLACEHOLDER").encodeSignature(), AuthRequest(EVENT, pin)).blockingGet()
        config.token = auth.token
        credentials.saveCredentials(EVENT, Credentials(auth.profileId, auth.token!!)).blockingAwait()
    }

    @Test
    fun questionIsAskedAndLiked() {
        // Sets EVENT's current-locale row to "en" before signing in and building the model.
        core.currentLocaleQueries().upsert(CurrentLocale.Impl(EVENT, "en"))
        signIn()
        val model = SessionQuestionsModel(EVENT, 2)

        model.ask("Will the slides be shared?").blockingAwait()
        // single throws unless exactly one stored question has this text, so the ask must reach
        // the server exactly once.
        val asked = server.store.questions.single { it.text == "Will the slides be shared?" }
        assertEquals(2L, asked.sessionId)

        // Takes the first list emitted within 10 seconds. single requires that list to hold
        // exactly the one question.
        val item = model.questions().timeout(10, TimeUnit.SECONDS).blockingFirst().single()
        model.like(item).blockingAwait()

        assertEquals(1, server.store.likes.count { it.questionId == asked.id && !it.deleted })
        // The stream can first emit the question as it was before the like. The filter waits for a
        // list whose only question has a likeId.
        val liked = model.questions().filter { it.single().likeId != null }.timeout(10, TimeUnit.SECONDS).blockingFirst().single()
        assertEquals(1, liked.likesCount)
    }

    @Test
    fun serverQuestionsReachTheDeviceAndTheTabBadge() {
        core.currentLocaleQueries().upsert(CurrentLocale.Impl(EVENT, "en"))
        signIn()
        SessionQuestionsModel(EVENT, 2).ask("Is there a recording?").blockingAwait()
        // An EventsManager whose event stream never emits and whose openEvent completes at once.
        val noEvents = object : EventsManager {
            override fun observeEvent() = Observable.never<EventSnapshot>()
            override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
        }

        // The other three constructor arguments are resolved from Koin by the types the
        // constructor declares.
        QuestionsService(koin.get(), noEvents, koin.get(), koin.get()).sync(EVENT).blockingAwait()

        // Counts the server's undeleted questions for EVENT's session 2. The badge must show that
        // count as text, so one question gives "1".
        val onServer = server.store.questions.count { it.eventId == EVENT && it.sessionId == 2L && !it.deleted }
        assertEquals(onServer.toString(), runBlocking { SessionQuestionsTabBadge(EVENT, 2).value().first() })
    }

    @Test
    fun emptyQuestionIsRefused() {
        val before = server.store.questions.size
        // Completable.blockingGet returns the terminating error instead of throwing it, or null on
        // completion. This test never signs in, and the blank text must fail before anything
        // reaches the server.
        val error = SessionQuestionsModel(EVENT, 2).ask("   ").blockingGet()
        assertTrue(error is IllegalArgumentException)
        assertEquals(before, server.store.questions.size)
    }

    companion object {
        private const val EVENT = 1001L
    }
}
