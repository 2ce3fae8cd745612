// Stand-in for the app's servers: the data they serve (read from stubs/server/data) and the state they keep
// (PINs, sign-ins, profiles, favourites, questions, likes, meetings, chats), all in memory.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Reads the data files from a folder, or from the class path (test resources under stub-server-data/). */
class DataFiles(private val dir: String?) {
    var newest = 0L
        private set

    fun read(name: String): JsonElement {
        val file = dir?.let { File(it, name) }
        val url = if (file == null) javaClass.classLoader.getResource("stub-server-data/$name") else null
        val text = file?.readText() ?: url?.readText() ?: error("no data file $name")
        val mtime = file?.lastModified() ?: url?.takeIf { it.protocol == "file" }?.let { File(it.toURI()).lastModified() } ?: 0L
        newest = maxOf(newest, mtime)
        return JsonParser.parseString(text)
    }
}

fun JsonElement?.obj(): JsonObject = this as? JsonObject ?: JsonObject()
fun JsonElement?.arr(): JsonArray = this as? JsonArray ?: JsonArray()
fun JsonObject.s(vararg keys: String): String? = keys.firstNotNullOfOrNull { k -> get(k)?.takeIf { it.isJsonPrimitive }?.asString }
fun JsonObject.l(vararg keys: String): Long? = s(*keys)?.toLongOrNull()
fun JsonObject.b(vararg keys: String): Boolean? = s(*keys)?.toBoolean()

val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
fun iso(ms: Long, zone: ZoneId = ZoneOffset.UTC): String = ISO.format(Instant.ofEpochMilli(ms).atZone(zone))
/** The wall-clock time in [zone] with no offset, as the content files give sessions' and advertisements' local dates. */
fun wall(ms: Long, zone: ZoneId): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").format(Instant.ofEpochMilli(ms).atZone(zone))

/** Accepts epoch millis, ISO-8601 with or without offset/time; blank means "from the beginning". */
fun parseTime(s: String?): Long {
    if (s.isNullOrBlank()) return 0
    s.toLongOrNull()?.let { return it }
    return runCatching { ZonedDateTime.parse(s, DateTimeFormatter.ISO_DATE_TIME).toInstant().toEpochMilli() }
        .recoverCatching { java.time.LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli() }
        .recoverCatching { LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }
        .getOrElse { throw HttpError(400, "bad date: $s") }
}

class Event(val json: JsonObject) {
    val id = json.l("id")!!
    val publicId = json.s("publicId")!!
    val zone: ZoneId = ZoneId.of(json.s("timeZone") ?: "UTC")
    val locales: List<String> = json.arr("locales").map { it.asString }
    val days = json.l("days")?.toInt() ?: 1
    /** "today" makes the event start on the day the server runs, so its sessions are current. */
    val start: LocalDate = json.s("startDate").let { if (it == null || it == "today") LocalDate.now(zone) else LocalDate.parse(it) }
    fun at(day: Int, time: String): Long = start.plusDays(day.toLong()).atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli()
    private fun JsonObject.arr(k: String) = get(k).arr()
}

class Session(val eventId: Long, val attendeeId: Long)
class Pin(val attendeeId: Long, val code: String, val expires: Long, var attempts: Int = 0, val to: String? = null)
class Person(val eventId: Long, val id: Long, var role: String, val email: String?, val phone: String?,
             val fields: MutableMap<String, JsonElement>, var refused: Boolean = false, var authorized: Boolean = false,
             var deleted: Boolean = false, var updatedAt: Long = System.currentTimeMillis(), val groups: List<Long> = emptyList()) {
    val hidden = mutableSetOf<String>()
    var chatPassword: String? = null
    var device: String? = null
}
class Favorite(val id: Long, val userId: Long, val type: String, val entityId: Long, val eventId: Long,
               var deleted: Boolean, var updated: Long)
class Question(val id: Long, val eventId: Long, val sessionId: Long, val authorId: Long, val text: String,
               val created: Long, var deleted: Boolean = false, var updated: Long = created)
class Like(val id: Long, val questionId: Long, val userId: Long, var deleted: Boolean, var updated: Long)
class Meeting(val id: Long, val eventId: Long, val fromId: Long, val toId: Long, val placeId: Long?, val start: Long,
              val end: Long, val text: String?, var status: String = "pending", var updated: Long = System.currentTimeMillis())
class Message(val id: Long, val roomId: String, val fromId: Long, val text: String, val time: Long, val localId: String?)

class Store(val files: DataFiles) {
    private val conf = files.read("events.json").obj()
    val appPublicId = conf.s("appPublicId")!!
    private val secret = conf.s("secret")!!
    val pinLength = conf.l("pinLength")?.toInt() ?: 6
    val events = conf["events"].arr().map { Event(it.obj()) }
    /** The content files by name, as an organiser reads and replaces them ([replaceContent]). */
    val content = listOf("schedule.json", "maps.json", "settings.json", "strings.json").associateWith { files.read(it).obj() }.toMutableMap()
    val schedule get() = content.getValue("schedule.json")
    val maps get() = content.getValue("maps.json")
    val settings get() = content.getValue("settings.json")
    val strings get() = content.getValue("strings.json")
    val profileModel = files.read("profile-model.json").arr()
    val people: MutableList<Person> = events.flatMap { e ->
        files.read("attendees.json").arr().map { it.obj() }.map { a ->
            Person(e.id, a.l("attendeeId")!!, a.s("role")!!, a.s("email"), a.s("phone"),
                a["fields"].obj().entrySet().associate { it.key to it.value }.toMutableMap(), a.b("refused") ?: false,
                groups = a["groups"].arr().map { it.asLong })
        }
    }.toMutableList()
    /** The content's version: the newest data file, or the event's first day if that is later; each replaced file moves it on. */
    @Volatile var contentDate: Long = maxOf(files.newest, events.maxOf { it.start.atStartOfDay(it.zone).toInstant().toEpochMilli() })
        private set

    /** An organiser publishes [name] anew: the apps find a newer version of the content. */
    fun replaceContent(name: String, json: JsonObject) {
        if (name !in content) throw HttpError(404, "no content file $name")
        content[name] = json
        contentDate = maxOf(System.currentTimeMillis(), contentDate + 1)
    }

    val random = SecureRandom()
    val pins = mutableMapOf<Long, MutableList<Pin>>()            // by event
    val outbox = mutableListOf<String>()                         // "to: text", what a mail/SMS gateway would send
    val sessions = mutableMapOf<String, Session>()               // user token -> who
    val notificationSettings = mutableMapOf<Long, JsonObject>()
    val favorites = mutableListOf<Favorite>()
    val questions = mutableListOf<Question>()
    val likes = mutableListOf<Like>()
    val meetings = mutableListOf<Meeting>()
    val enabledTime = mutableMapOf<Long, List<LongRange>>()      // user -> when they take meetings
    val messages = mutableListOf<Message>()
    val confirmations = mutableListOf<JsonObject>()
    val avatars = mutableMapOf<String, ByteArray>()
    private var nextId = 1000L
    fun newId() = ++nextId

    fun event(id: Long?) = events.firstOrNull { it.id == id } ?: throw HttpError(404, "no event $id")
    fun eventByPublicId(id: String) = events.firstOrNull { it.publicId == id } ?: throw HttpError(404, "no event $id")
    fun person(eventId: Long, id: Long?) = people.firstOrNull { it.eventId == eventId && it.id == id } ?: throw HttpError(404, "no attendee $id")
    fun token(bytes: Int = 24) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /** The event's API token (what X-API-Token must carry): derived from the server secret, stable across runs. */
    fun apiToken(e: Event): String = MessageDigest.getInstance("SHA-256").digest("$secret:${e.id}".toByteArray())
        .take(16).joinToString("") { "%02x".format(it) }

    /** The API token as the settings file carries it: AES/CBC with the app's cipher settings, key salted by the event id. */
    fun encryptedApiToken(e: Event): String {
        val salt = MessageDigest.getInstance("SHA-256").digest(e.id.toString().toByteArray())
        val key = APP_KEY.toByteArray().mapIndexed { i, b -> (b.toInt() xor salt[i].toInt()).toByte() }.toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(APP_IV.toByteArray()))
        return Base64.getEncoder().encodeToString(cipher.doFinal(apiToken(e).toByteArray()))
    }

    /** X-Signature: HMAC-SHA256 of [data] under the key the app and server share, Base64 (sign-in) or hex (search). */
    fun requireSignature(req: Req, keyName: String, data: String, hex: Boolean) {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(conf["signingKeys"].obj().s(keyName)!!.toByteArray(), "HmacSHA256")) }
            .doFinal(data.toByteArray())
        val want = if (hex) mac.joinToString("") { "%02x".format(it) } else Base64.getEncoder().encodeToString(mac)
        if (req.header("X-Signature") != want) throw HttpError(401, "X-Signature missing or wrong")
    }

    fun requireApiToken(req: Req, e: Event) {
        if (req.header("X-API-Token") != apiToken(e)) throw HttpError(401, "X-API-Token missing or wrong")
    }

    /** The signed-in user: the token from Authorization ("Bearer t", "Basic base64(id:t)" or bare). */
    fun user(req: Req): Session? {
        val auth = req.header("Authorization") ?: req.header("X-Auth-Token") ?: return null
        val t = when {
            auth.startsWith("Bearer ", true) -> auth.substring(7)
            auth.startsWith("Basic ", true) -> String(Base64.getDecoder().decode(auth.substring(6).trim())).substringAfter(':')
            else -> auth
        }.trim()
        return sessions[t]
    }

    fun requireUser(req: Req): Session = user(req) ?: throw HttpError(401, "sign-in required")

    /** Picks the one value for a locale out of {"en": …, "ru": …} objects, everywhere in a tree. */
    fun localize(el: JsonElement?, locale: String, fallback: List<String>): JsonElement = when {
        el == null || el is JsonNull -> JsonNull.INSTANCE
        el is JsonObject && el.size() > 0 && el.keySet().all { it.length == 2 && it.all(Char::isLowerCase) } ->
            (listOf(locale) + fallback).firstNotNullOfOrNull { el[it] } ?: el.entrySet().first().value
        el is JsonObject -> JsonObject().also { o -> el.entrySet().forEach { (k, v) -> o.add(k, localize(v, locale, fallback)) } }
        el is JsonArray -> JsonArray().also { a -> el.forEach { a.add(localize(it, locale, fallback)) } }
        else -> el
    }

    /** The locale served for a requested one ("ru-RU" -> "ru"); falls back to the event's first locale. */
    fun contentLocale(e: Event, requested: String?): String =
        e.locales.firstOrNull { requested != null && requested.lowercase().startsWith(it) } ?: e.locales.first()

    /** A profile value in a locale; our own paths ("/img/…") as URLs. */
    fun text(p: Person, field: String, locale: String, e: Event): String? =
        p.fields[field]?.let { localize(it, locale, e.locales) }?.takeIf { it.isJsonPrimitive }?.asString
            ?.let { if (it.startsWith("/")) ContentHandler.BASE + it else it }

    companion object {
        // The app's cipher settings (com.syrefen.CipherSettings.default), shared by app and server.
        const val APP_KEY = "YOUR_AES_KEY_32_BYTES_PLACEHOLDR"
        const val APP_IV = "YOUR_IV_16_BYTES"
        fun prim(v: Any?): JsonElement = when (v) { null -> JsonNull.INSTANCE; is Number -> JsonPrimitive(v); is Boolean -> JsonPrimitive(v); else -> JsonPrimitive(v.toString()) }
    }
}
