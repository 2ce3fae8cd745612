package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in servers, reached under Robolectric by their real host names over TLS (hosts file + trust store). */
@RunWith(RobolectricTestRunner::class)
class StubServerTest {
    private val server = StubServer.start()
    private val http = OkHttpClient()
    private val api = "https://api.example/api/mobile"

    private fun call(url: String, method: String = "GET", body: String? = null, vararg headers: Pair<String, String>): Pair<Int, JsonElement?> {
        val b = Request.Builder().url(url).method(method, body?.toRequestBody("application/json".toMediaType()))
        headers.forEach { b.header(it.first, it.second) }
        http.newCall(b.build()).execute().use { r ->
            val text = r.body!!.string()
            return r.code to text.takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it) }
        }
    }

    @Test
    fun timeEventsAndContentFiles() {
        val now = call("https://time.example/api/GetUTCTime").second!!.asJsonObject["timestamp"].asLong
        assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) < 5)
        val events = call("$api/multievent/v2?appPublicId=YOUR_APP_PUBLIC_ID&locale=en&image=x").second!!.asJsonObject["events"].asJsonArray
        assertEquals("Kvalter Community Forum", events[0].asJsonObject["title"].asString)
        val info = call("https://api.example/api/events/contentUrl/kvalter2017?locale=ru-RU&version=v6").second!!.asJsonObject
        assertEquals("ru", info["contentLocale"].asString)
        val folder = info["contentPath"].asString
        val settings = call("https://api.example/EventSettings.json", headers = arrayOf("X-Base-URL" to folder)).second!!.asJsonObject
        assertEquals("Расписание", settings["components"].asJsonArray[0].asJsonObject["title"].asString)
        val schedule = call(folder + "UpdatedContent.json").second!!.asJsonObject
        assertEquals(6, schedule["sessions"].asJsonArray.size())
        assertEquals(404, call("https://api.example/Tags.json").first)
    }

    @Test
    fun pinSignInProfileAndQuestions() {
        val sent = call("$api/auth/sendPin", "POST", """{"eventId":1001,"attendeeId":21}""").second!!.asJsonObject
        assertEquals("d***@mail.example", sent["sentTo"].asString)
        val pin = server.store.outbox.last().substringAfter("PIN ")
        val wrong = (pin.toInt() + 1).toString().padStart(6, '0').takeLast(6)
        assertEquals(401, call("$api/auth", "POST", """{"eventId":1001,"pin":"$wrong"}""", "X-Signature" to "s").first)
        val auth = call("$api/auth", "POST", """{"eventId":1001,"pin":"$pin"}""", "X-Signature" to "s").second!!.asJsonObject
        assertEquals(21, auth["profileId"].asInt)
        assertEquals(401, call("$api/auth", "POST", """{"eventId":1001,"pin":"$pin"}""", "X-Signature" to "s").first)
        val user = "Authorization" to auth["token"].asString
        val key = "X-API-Token" to server.store.apiToken(server.store.event(1001))
        assertEquals(401, call("$api/v2/profile", headers = arrayOf(key)).first)
        call("$api/v2/profile", "PUT", """[{"fieldId":"city","value":"Sochi","hiddenByUser":true}]""", user, key)
        val fields = call("$api/v2/profile", headers = arrayOf(user, key)).second!!.asJsonObject["fields"].asJsonArray.map { it.asJsonObject }
        val city = fields.first { it["id"].asString == "city" }
        assertEquals("Sochi", city["value"].asString)
        assertTrue(city["hiddenByUser"].asBoolean)
        val asked = call("$api/v3/questions", "POST", """{"questions":[{"sessionId":2,"text":"Slides?"}]}""", user, key).second!!
        val qid = asked.asJsonObject["questions"].asJsonArray[0].asJsonObject["id"].asLong
        call("$api/v3/questions/likes", "POST", """{"likes":[{"questionId":$qid}]}""", user, key)
        val listed = call("$api/v3/questions?since=", headers = arrayOf(key)).second!!.asJsonArray.map { it.asJsonObject }
        assertEquals(1, listed.first { it["id"].asLong == qid }["likes"].asInt)
    }
}
