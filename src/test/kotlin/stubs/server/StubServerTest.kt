/*
 * Starts StubServer and calls it through the app's own HttpClient and Retrofit services, plus raw
 * OkHttp requests to the chat host. The field initialisers run in order: they start the server,
 * create the config and the client from its headers, resolve the content folder through
 * contentInfo, and decrypt the API token from the event settings. config is shared. signIn stores
 * the returned token in config.token, and later calls on the same client then act as that
 * attendee, which the meeting exchange between attendees 21 and 22 relies on. Failures are checked
 * through code, which digs the HTTP status out of whatever exception a call throws.
 */
package stubs.server

import com.allenex.syrefen.api.EventsRepository
import com.allenex.syrefen.api.common.HttpClient
import com.allenex.syrefen.api.common.HttpHeaders
import com.allenex.syrefen.api.common.ServiceFactory
import com.allenex.syrefen.api.content.entities.ScheduleComponent
import com.allenex.syrefen.api.content.entities.hasIndoorMaps
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.AuthRequest
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.api.mobile.entities.SendPinRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsLikesRequest
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsRequest
import com.allenex.syrefen.api.servertime.ServerTimeApi
import com.syrefen.decryptBase64
import com.allenex.syrefen.encodeSignature
import com.allenex.syrefen.sign
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The stand-in servers, reached through the app's own Retrofit services by their real host names over TLS. */
@RunWith(RobolectricTestRunner::class)
class StubServerTest {
    /**
     * Started first, because the folder and token initialisers below already make network calls.
     */
    private val server = StubServer.start()
    private val config = ClientConfig("https://api.example/", null)
    private val client = HttpClient.create(HttpHeaders.create(config), {}, null)
    private val api = ServiceFactory.create(MobileApi::class, config.baseUrl, client)
    private val files = ServiceFactory.create(ContentFileApi::class, config.baseUrl, client)
    /**
     * Both initialisers block on the network while the test instance is built, so a failure there
     * fails every test before it runs.
     */
    private val folder = api.contentInfo("kvalter2017", "ru-RU").blockingGet().contentPath!!
    /**
     * The settings token is encrypted. It is decrypted with the salt "1001", the same number the
     * requests below send.
     */
    private val apiToken = files.fetchEventSettings(folder).blockingGet().settings!!.token!!.decryptBase64(salt = "1001")

    /**
     * Walks the exception and its causes and returns the first ApiException code or retrofit
     * HttpException code. If the call succeeds, the sequence is empty and firstNotNullOf throws
     * NoSuchElementException, which fails the test.
     */
    private fun code(call: () -> Any?) = generateSequence(runCatching(call).exceptionOrNull()) { it.cause }
        .firstNotNullOf { (it as? ApiException)?.code ?: (it as? HttpException)?.code() }

    /**
     * Signs "1001" followed by the PIN with the signing key and encodes the result with
     * encodeSignature.
     */
    private fun sig(pin: String) = sign("1001$pin", "SIGNING_KEY_PLACEHOLDER").encodeSignature()

    /**
     * Asks for a PIN and reads it after "PIN " in the server's last outbox message, then
     * authenticates with it. The repeated attempt must get 401, so a PIN works only once.
     */
    private fun signIn(attendee: String): Long {
        assertTrue(api.sendPin(SendPinRequest(1001, attendee)).blockingGet().sent)
        val pin = server.store.outbox.last().substringAfter("PIN ")
        val auth = api.authenticate(sig(pin), AuthRequest(1001, pin)).blockingGet()
        assertEquals(401, code { api.authenticate(sig(pin), AuthRequest(1001, pin)).blockingGet() })
        config.token = auth.token
        return auth.profileId
    }

    @Test
    fun timeEventsAndContentFiles() {
        val time = ServiceFactory.create(ServerTimeApi::class, "https://time.example/", client).getUtcTime().blockingGet()
        // The server time must be within 5 seconds of the local clock.
        assertTrue(Math.abs(time.timestamp - System.currentTimeMillis() / 1000) < 5)
        assertEquals("Kvalter Community Forum", api.getEvents("YOUR_APP_PUBLIC_ID", "en", "x").blockingGet().events!![0].title)
        // Searching through EventsRepository with a Cyrillic query must return exactly one event.
        assertEquals("kvalter2017", EventsRepository(api, files).searchEvents("YOUR_APP_PUBLIC_ID", "ru", "форум").blockingGet().single().publicId)
        val settings = files.fetchEventSettings(folder).blockingGet()
        assertEquals("Расписание", settings.components.filterIsInstance<ScheduleComponent>().single().title)
        assertTrue(settings.components.hasIndoorMaps)
        val sessions = files.fetchUpdatedContent(folder).blockingGet().sessions
        assertEquals(6, sessions.size)
        assertTrue(sessions.all { it.startDate!!.before(it.endDate) })
        // Session 3 must list speakers 13 and 11, in that order, and tag 2.
        assertEquals(listOf(13L, 11L) to listOf(2L), sessions.single { it.id == 3L }.let { it.speakerIds to it.tagIds })
        assertEquals("Форум Квальтер", settings.branding!!.title)
        assertEquals(0xFFD32F2F, files.fetchGlobalMap(folder).blockingGet().pins[0].color)
        assertEquals(2, files.fetchIndoorMaps(folder).blockingGet().maps.size)
        assertEquals("Основное", files.fetchProfileModel(folder).blockingGet()[0].title)
        // getAttendees is a suspend call, so it runs in runBlocking, and the server returns
        // attendees 12 and 13 for these arguments.
        val attendees = runBlocking { api.getAttendees(apiToken, "", 1001, "en", 2, 1) }
        assertEquals(listOf(12L, 13L), attendees.map { it.attendeeId })
        assertEquals("https://api.example/img/boris-128.png", attendees[0].thumbnail)
        // A wrong token is refused with 401, which code finds through the exception chain.
        assertEquals(401, code { runBlocking { api.getAttendees("wrong", "", 1001, "en", null, null) } })
    }

    @Test
    fun pinProfileQuestionsMeetings() {
        // A PIN that was never sent is refused before anyone signs in.
        assertEquals(401, code { api.authenticate(sig("000000x"), AuthRequest(1001, "000000x")).blockingGet() })
        val me = signIn("dmitry@mail.example")
        // The first attendee to sign in gets profile id 21.
        assertEquals(21L, me)
        api.updateProfile(apiToken, listOf(Profile.ValueChange("city", "Sochi", true))).blockingGet()
        // The true flag sent with the city change comes back as isHiddenByUser, next to the new
        // value.
        val city = api.getProfile(apiToken, config.token!!).blockingGet().fields.filterIsInstance<Profile.Value.Text>().single { it.id == "city" }
        assertEquals("Sochi", city.value)
        assertTrue(city.isHiddenByUser)
        val qid = api.postQuestions(apiToken, QuestionsRequest(2, "Slides?")).blockingGet().id
        api.postQuestionLikes(apiToken, QuestionsLikesRequest(qid, false)).blockingGet()
        assertEquals(1L, api.getQuestions(apiToken, "", null, null, null).blockingGet().single { it.id == qid }.likes)
        // The times of the suggested slot are taken as epoch milliseconds and passed through iso
        // before being sent back in the request.
        val slot = api.suggestMeetingTime(21, 22, null).blockingGet()
        val (start, end) = listOf(slot.startDate!!, slot.endDate!!).map { iso(it.time) }
        val asked = api.createMeeting(MeetingCreateRequest(22, start, end, slot.placeId, "Coffee?")).blockingGet().meeting!!
        assertEquals("pending", asked.status)
        // Signing in as "22" replaces the token in config, so the next request comes from attendee
        // 22.
        signIn("22")
        val answered = api.createMeeting(MeetingCreateRequest(21, start, end, null, null)).blockingGet().meeting!!
        assertEquals(asked.id to "confirmed", answered.id to answered.status)
        // The chat host is reached with raw requests on the same client: GET when no body is
        // given, POST otherwise.
        val chat = { path: String, body: String? -> client.newCall(Request.Builder().url("https://chat.example/api/$path")
            .method(if (body == null) "GET" else "POST", body?.toRequestBody()).build()).execute().body!!.string() }
        // The room id is read as the text between "id":" and the next quote in the response.
        val room = chat("rooms", """{"attendeeIds":[23]}""").substringAfter("\"id\":\"").substringBefore('"')
        chat("rooms/$room/messages", """{"message":"See you at 10"}""")
        assertTrue(chat("rooms/$room/messages", null).contains("See you at 10"))
    }
}
