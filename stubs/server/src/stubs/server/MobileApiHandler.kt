// Stand-in for the app's mobile API (https://api.example/api/…): events, sign-in by PIN, profiles, attendees,
// favourites, questions and likes, polls, networking meetings. Answers are computed from the data and the state.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class MobileApiHandler(private val s: Store) {
    private val content = ContentHandler(s)

    fun handle(req: Req): Res = synchronized(s) { route(req) }

    private fun route(req: Req): Res {
        val p = req.path.trim('/').removePrefix("api/")
        val m = req.method
        val body: JsonElement by lazy { req.json() }
        fun ok(v: Any?) = Res(200, v)
        return when {
            m == "GET" && p == "mobile/multievent/v2" -> ok(mapOf("events" to eventsFor(req.q("appPublicId"), req.q("locale"), null)))
            m == "GET" && p == "mobile/multievent/v2/search" -> {
                s.requireSignature(req, "search", (req.q("appPublicId") ?: "") + (req.q("search") ?: ""), hex = true)
                ok(mapOf("results" to eventsFor(req.q("appPublicId"), req.q("locale"), req.q("search") ?: "")))
            }
            m == "GET" && p.startsWith("events/contentUrl/") -> {
                val e = s.eventByPublicId(p.substringAfterLast('/'))
                val locale = s.contentLocale(e, req.q("locale"))
                ok(mapOf("contentPath" to content.folder(e, locale), "contentLocale" to locale, "date" to iso(s.contentDate)))
            }
            m == "GET" && p == "mobile/events/currentTime" -> {
                val e = s.events.firstOrNull { s.apiToken(it) == req.header("X-API-Token") } ?: throw HttpError(401, "bad X-API-Token")
                val now = System.currentTimeMillis()
                ok(mapOf("time" to iso(now, e.zone), "timeZone" to e.zone.id))
            }
            m == "POST" && p == "mobile/auth/sendPin" -> ok(sendPin(body.obj()))
            m == "POST" && p == "mobile/auth" -> ok(signIn(req, body.obj()))
            m == "POST" && p == "mobile/auth/register" -> ok(register(body.obj()))
            m == "POST" && p == "mobile/auth/social" -> ok(social(body.obj()))
            m == "POST" && p == "mobile/auth/search" -> ok(search(body.obj(), req.header("Accept-Language")))
            p == "mobile/auth/quickStart" -> ok(quickStart(req, if (m == "POST") body.obj() else null))
            p == "mobile/v2/profile" -> {
                val u = s.requireUser(req)
                s.requireApiToken(req, s.event(u.eventId))
                val me = s.person(u.eventId, u.attendeeId)
                if (m == "PUT") body.arr().forEach { change(me, it.obj()) }
                val asked = req.header("X-User-Id")?.toLongOrNull()?.takeIf { it != me.id && it != me.eventId }
                ok(profile(asked?.let { s.person(u.eventId, it) } ?: me, req.header("Accept-Language"), own = asked == null))
            }
            m == "POST" && p == "mobile/profile/chown" -> {
                val u = s.requireUser(req)
                s.person(u.eventId, u.attendeeId).device = body.obj().s("deviceId") ?: throw HttpError(400, "deviceId")
                Res(204, null)
            }
            m == "PUT" && p == "mobile/profile/withdraw" -> {
                val u = s.requireUser(req)
                s.sessions.entries.removeIf { it.value.eventId == u.eventId && it.value.attendeeId == u.attendeeId }
                // Withdrawn: the attendee lists give the profile as refused from now on.
                s.person(u.eventId, u.attendeeId).apply { refused = true; updatedAt = System.currentTimeMillis() }
                Res(204, null)
            }
            p == "mobile/profile/avatar" -> avatar(req)
            p == "mobile/profile/notificationSettings" -> {
                val u = s.requireUser(req)
                if (m == "PUT") { s.notificationSettings[u.attendeeId] = body.obj(); Res(204, null) }
                else ok(s.notificationSettings[u.attendeeId] ?: s.event(u.eventId).json["notificationSettings"])
            }
            m == "POST" && p == "mobile/notifications/confirmation" -> { s.confirmations += body.obj(); Res(204, null) }
            m == "GET" && p == "mobile/v2/attendees" -> ok(attendees(req))
            p == "mobile/favorites" -> ok(favorites(req, if (m == "POST") body.obj() else null))
            p.startsWith("mobile/v3/questions") -> ok(Questions(req).answer(p.removePrefix("mobile/v3/questions"), if (m == "POST") body.obj() else null))
            m == "GET" && p == "mobile/polls/all" -> {
                val e = s.event(req.q("eventId")?.toLongOrNull())
                val loc = s.localize(s.schedule["polls"], s.contentLocale(e, req.header("Accept-Language")), e.locales).arr()
                ok(loc.map { it.obj() }.filter { po -> req.q("sessionId")?.let { po.s("sessionId") == it } ?: true })
            }
            p.startsWith("mobile/networkingV2/") -> Networking(s, req, s.requireUser(req)).answer(p.removePrefix("mobile/networkingV2/"), if (m == "POST") body.obj() else null)
            else -> throw HttpError(404, "no such API call: $m /${req.path.trim('/')}")
        }
    }

    private fun eventsFor(app: String?, locale: String?, search: String?): List<Map<String, Any?>> =
        if (app != s.appPublicId) emptyList() else s.events.filter { e ->
            search == null || e.locales.any { l -> s.localize(e.json["title"], l, e.locales).asString.contains(search, true) }
        }.map { e ->
            val l = s.contentLocale(e, locale)
            val t = s.localize(e.json, l, e.locales).obj()
            mapOf("id" to e.id, "publicId" to e.publicId, "title" to t.s("title"), "description" to t.s("description"), "loginText" to t.s("loginText"),
                "loginInfo" to t.s("loginText"), "image" to ContentHandler.BASE + t.s("image"), "timeZone" to e.zone.id,
                "startDate" to iso(e.at(0, "00:00"), e.zone), "endDate" to iso(e.at(e.days - 1, "23:59"), e.zone))
        }

    /**
     * Makes a PIN for the attendee (found by id, e-mail or phone), unique in the event, and "sends" it
     * to the e-mail or phone asked by, else where the last PIN went, else the e-mail.
     */
    private fun sendPin(b: JsonObject): Map<String, Any?> {
        val e = s.event(b.l("eventId"))
        val key = b.s("attendeeId") ?: throw HttpError(400, "attendeeId")
        val who = s.people.firstOrNull { it.eventId == e.id && !it.deleted && (it.id.toString() == key || it.email.equals(key, true) || it.phone == key) }
            ?: throw HttpError(404, "no attendee $key")
        if (who.refused) throw HttpError(403, "attendee refused")
        val list = s.pins.getOrPut(e.id) { mutableListOf() }
        val to = listOfNotNull(who.email, who.phone).firstOrNull { it.equals(key, true) }
            ?: list.firstOrNull { it.attendeeId == who.id }?.to ?: who.email ?: who.phone
        list.removeIf { it.attendeeId == who.id || it.expires < System.currentTimeMillis() }
        var code: String
        do { code = (1..s.pinLength).joinToString("") { s.random.nextInt(10).toString() } } while (list.any { it.code == code })
        list += Pin(who.id, code, System.currentTimeMillis() + 15 * 60_000, to = to)
        // The PIN only goes into the store's outbox and onto the console, and no e-mail or SMS is
        // sent, whereas the real API sends the PIN to that e-mail address or phone.
        s.outbox += "$to: PIN $code"
        println("stub server: PIN for attendee ${who.id} of event ${e.id} is $code (sent to $to)")
        return mapOf("sent" to true, "type" to if (to == who.email) "email" else "sms", "destination" to mask(to))
    }

    private fun mask(to: String?) = to?.let { if ('@' in it) it.first() + "***" + it.substring(it.indexOf('@')) else "***" + it.takeLast(2) }

    /** Checks a PIN: right -> a new token; wrong -> 401, five wrong tries use the PIN up. */
    private fun signIn(req: Req, b: JsonObject): Map<String, Any?> {
        val e = s.event(b.l("eventId"))
        val code = b.s("pin") ?: throw HttpError(400, "pin")
        s.requireSignature(req, "auth", "${e.id}$code", hex = false)
        val list = s.pins[e.id].orEmpty()
        val pin = list.firstOrNull { it.code == code && it.expires > System.currentTimeMillis() }
        if (pin == null) {
            list.forEach { it.attempts++ }
            s.pins[e.id]?.removeIf { it.attempts >= 5 }
            throw HttpError(401, "invalid pin")
        }
        s.pins[e.id]?.remove(pin)
        return authResponse(s.person(e.id, pin.attendeeId))
    }

    private fun status(p: Person) = if (p.refused) "DECLINED" else if (p.role == "pending") "PREMODERATION" else "REGISTERED"

    private fun authResponse(p: Person): Map<String, Any?> {
        val status = status(p)
        if (status != "REGISTERED") return mapOf("status" to status, "profileId" to p.id)
        val token = s.token()
        s.sessions[token] = Session(p.eventId, p.id)
        p.authorized = true; p.updatedAt = System.currentTimeMillis()
        if (p.chatPassword == null) p.chatPassword = s.token(8)
        return mapOf("status" to status, "profileId" to p.id, "token" to token)
    }

    /** A new attendee; "moderated" events hold them as pending until an organiser accepts them. */
    private fun register(b: JsonObject): Map<String, Any?> {
        val e = s.event(b.l("eventId"))
        val email = b.s("email"); val phone = b.s("phone")
        if (email == null && phone == null) throw HttpError(400, "email or phone required")
        // An attendee the search found, giving their own contact, is registered already: the PIN
        // is sent (the app's next screen says so).
        s.people.firstOrNull { it.eventId == e.id && it.id == b.l("attendeeId") && !it.deleted }
            ?.takeIf { (email != null && it.email.equals(email, true)) || (phone != null && it.phone == phone) }
            ?.let { p ->
                if (status(p) == "REGISTERED") sendPin(JsonObject().apply { addProperty("eventId", e.id); addProperty("attendeeId", email ?: phone) })
                return mapOf("attendeeId" to p.id, "status" to status(p))
            }
        if (s.people.any { it.eventId == e.id && ((email != null && it.email.equals(email, true)) || (phone != null && it.phone == phone)) })
            throw HttpError(409, "already registered")
        val fields = mutableMapOf<String, JsonElement>()
        (b["fields"] as? JsonObject)?.entrySet()?.forEach { fields[it.key] = it.value }
        listOf("firstName", "lastName", "company", "position").forEach { k -> b.s(k)?.let { fields[k] = Store.prim(it) } }
        val id = (s.people.maxOf { it.id } + 1)
        val role = if (e.json.s("registration") == "moderated") "pending" else "attendee"
        s.people += Person(e.id, id, role, email, phone, fields)
        return mapOf("attendeeId" to id, "status" to if (role == "pending") "PREMODERATION" else "REGISTERED")
    }

    /** Social sign-in: the attendee whose profile holds that network's id (vk, facebook, linkedIn) or e-mail. */
    private fun social(b: JsonObject): Map<String, Any?> {
        val e = s.event(b.l("eventId"))
        val type = b.s("type") ?: throw HttpError(400, "type")
        val ids = listOfNotNull(b.s("socialId"), b.s("userId"), b.s("email"))
        if (b.s("token").isNullOrBlank()) throw HttpError(401, "social token required")
        val p = s.people.firstOrNull { it.eventId == e.id && ids.any { id -> s.text(it, type, "en", e) == id || it.email.equals(id, true) } }
            ?: throw HttpError(404, "no attendee for $type")
        return authResponse(p)
    }

    private fun search(b: JsonObject, lang: String?): List<Map<String, Any?>> {
        val e = s.event(b.l("eventId"))
        val q = (b.s("query", "name", "search") ?: "").trim()
        if (q.length < 2) return emptyList()
        return s.people.filter { p -> p.eventId == e.id && !p.deleted && p.role != "pending" &&
            e.locales.any { l -> listOf("firstName", "lastName").any { s.text(p, it, l, e)?.contains(q, true) == true } }
        }.map { p ->
            val l = s.contentLocale(e, lang)
            mapOf("attendeeId" to p.id, "firstName" to s.text(p, "firstName", l, e), "lastName" to s.text(p, "lastName", l, e),
                "company" to s.text(p, "company", l, e), "image" to s.text(p, "imageUrl", l, e))
        }
    }

    /** Quick start: a user signed in elsewhere enters this event as the attendee with the same e-mail. */
    private fun quickStart(req: Req, b: JsonObject?): Map<String, Any?> {
        val u = s.requireUser(req)
        if (req.header("X-User-Id")?.toLongOrNull() != u.attendeeId) throw HttpError(401, "X-User-Id does not match the token")
        val me = s.person(u.eventId, u.attendeeId)
        val e = s.event(b?.l("eventId") ?: req.q("eventId")?.toLongOrNull())
        val target = s.people.firstOrNull { it.eventId == e.id && it.email.equals(me.email, true) } ?: throw HttpError(404, "not an attendee of ${e.id}")
        if (b != null) return authResponse(target)
        val l = e.locales.first()
        return mapOf("firstName" to s.text(target, "firstName", l, e), "lastName" to s.text(target, "lastName", l, e),
            "email" to mask(target.email), "phone" to mask(target.phone), "status" to status(target))
    }

    private fun fieldType(id: String) = s.profileModel.flatMap { it.obj()["fields"].arr() }.map { it.obj() }
        .firstOrNull { it.s("id") == id }?.s("type") ?: id

    private fun change(p: Person, c: JsonObject) {
        val id = c.s("fieldId", "id") ?: throw HttpError(400, "fieldId")
        val f = s.profileModel.flatMap { it.obj()["fields"].arr() }.map { it.obj() }.firstOrNull { it.s("id") == id }
            ?: throw HttpError(400, "no field $id")
        val current = when (id) { "email" -> p.email?.let(::JsonPrimitive); "phone" -> p.phone?.let(::JsonPrimitive); else -> p.fields[id] }
        if (f.b("readOnly") == true && c.has("value") && c["value"].toString() != current?.toString()) throw HttpError(403, "$id is read-only")
        c.get("value")?.let { v -> if (v.isJsonNull) p.fields.remove(id) else p.fields[id] = v }
        if (c.b("hiddenByUser") == true) p.hidden += id else p.hidden -= id
        p.updatedAt = System.currentTimeMillis()
    }

    private fun values(p: Person, e: Event, locale: String, own: Boolean): List<Map<String, Any?>> {
        val all = p.fields.keys + listOfNotNull(p.email?.let { "email" }, p.phone?.let { "phone" })
        return all.filter { own || it !in p.hidden }.map { id ->
            val v = when (id) { "email" -> p.email; "phone" -> p.phone; else -> s.text(p, id, locale, e) }
            mapOf("id" to id, "type" to fieldType(id), "value" to v, "hiddenByUser" to (id in p.hidden))
        }
    }

    private fun profile(p: Person, lang: String?, own: Boolean): Map<String, Any?> {
        val e = s.event(p.eventId)
        return mapOf("id" to p.id, "externalId" to p.id, "personalInfo" to s.text(p, "description", s.contentLocale(e, lang), e),
            "fields" to values(p, e, s.contentLocale(e, lang), own), "acl" to p.groups,
            "chatPassword" to if (own) p.chatPassword else null)
    }

    /** Attendees changed since a time, one locale, paged; needs the event's API token. */
    private fun attendees(req: Req): List<Map<String, Any?>> {
        val e = s.event(req.q("eventId")?.toLongOrNull())
        s.requireApiToken(req, e)
        val locale = s.contentLocale(e, req.q("locale"))
        val since = parseTime(req.q("since"))
        return s.people.filter { it.eventId == e.id && it.role != "pending" && it.updatedAt > since }.sortedBy { it.id }
            .drop(req.q("offset")?.toInt() ?: 0).take(req.q("count")?.toInt() ?: Int.MAX_VALUE)
            .map { p ->
                val img = s.text(p, "imageUrl", locale, e)
                mapOf("id" to "${p.id}-$locale", "attendeeId" to p.id, "eventId" to e.id, "deleted" to p.deleted, "refused" to p.refused,
                    "authorized" to p.authorized, "updatedAt" to iso(p.updatedAt), "locale" to locale, "role" to p.role,
                    "thumbnail" to img, "image" to img, "originalImage" to img, "fields" to values(p, e, locale, own = false))
            }
    }

    private fun avatar(req: Req): Res {
        val u = s.requireUser(req)
        val p = s.person(u.eventId, u.attendeeId)
        if (req.method == "DELETE") { p.fields.remove("imageUrl"); p.updatedAt = System.currentTimeMillis(); return Res(204, null) }
        val boundary = req.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
        val raw = String(req.body, Charsets.ISO_8859_1)
        val part = raw.split("--$boundary").firstOrNull { "\r\n\r\n" in it } ?: throw HttpError(400, "multipart image part required")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val path = "/avatars/${p.eventId}-${p.id}-${s.newId()}.jpg"
        s.avatars[path] = bytes
        p.fields["imageUrl"] = Store.prim(ContentHandler.BASE + path); p.updatedAt = System.currentTimeMillis()
        return Res(200, mapOf("imageUrl" to ContentHandler.BASE + path))
    }

    /** The user's favourites; a POST merges (same type + entity = same favourite) and returns the server's list. */
    private fun favorites(req: Req, b: JsonObject?): Map<String, Any?> {
        val u = s.requireUser(req)
        val now = System.currentTimeMillis()
        b?.let { it["favorites"].arr() }?.forEach { el ->
            val f = el.obj()
            val type = f.s("type") ?: "session"; val entity = f.l("entityId", "sessionId") ?: throw HttpError(400, "entityId")
            val old = s.favorites.firstOrNull { it.userId == u.attendeeId && it.type == type && it.entityId == entity }
            val del = f.b("isDeleted", "deleted") ?: false
            if (old != null) { old.deleted = del; old.updated = now } else s.favorites += Favorite(s.newId(), u.attendeeId, type, entity, u.eventId, del, now)
        }
        val since = if (b != null) 0 else parseTime(req.q("since"))
        return mapOf("favorites" to s.favorites.filter { it.userId == u.attendeeId && it.updated > since }.map {
            mapOf("id" to it.id.toString(), "type" to it.type, "entityId" to it.entityId, "isDeleted" to it.deleted, "updateTime" to iso(it.updated))
        })
    }

    private inner class Questions(val req: Req) {
        fun answer(sub: String, b: JsonObject?): Any {
            val u = s.user(req)
            val e = u?.let { s.event(it.eventId) } ?: s.events.firstOrNull { s.apiToken(it) == req.header("X-API-Token") }
                ?: throw HttpError(401, "X-API-Token missing or wrong")
            s.requireApiToken(req, e)
            val since = parseTime(req.q("since"))
            val withDeleted = req.q("includeDeleted")?.toBoolean() ?: false
            fun <T> page(l: List<T>) = l.drop(req.q("offset")?.toInt() ?: 0).take(req.q("count")?.toInt() ?: Int.MAX_VALUE)
            val now = System.currentTimeMillis()
            return when {
                sub == "" && b == null -> page(s.questions.filter { it.eventId == e.id && it.updated > since && (withDeleted || !it.deleted) }).map(::q)
                sub == "" -> {
                    val me = u ?: throw HttpError(401, "sign-in required to ask")
                    val text = b!!.s("text")?.trim().takeUnless { it.isNullOrEmpty() } ?: throw HttpError(400, "text")
                    val sid = b.l("sessionId") ?: throw HttpError(400, "sessionId")
                    if (s.schedule["sessions"].arr().none { it.obj().l("id") == sid }) throw HttpError(404, "no session $sid")
                    mapOf("id" to Question(s.newId(), e.id, sid, me.attendeeId, text, now).also { s.questions += it }.id)
                }
                sub == "/likes" && b == null -> page(s.likes.filter { it.updated > since && (withDeleted || !it.deleted) }).map(::like)
                sub == "/likes" -> {
                    val me = u ?: throw HttpError(401, "sign-in required to like")
                    val qid = b!!.l("questionId") ?: throw HttpError(400, "questionId")
                    if (s.questions.none { it.id == qid && !it.deleted }) throw HttpError(404, "no question $qid")
                    val del = b.b("isDeleted") ?: false
                    val l = s.likes.firstOrNull { it.questionId == qid && it.userId == me.attendeeId }
                        ?.also { it.deleted = del; it.updated = now } ?: Like(s.newId(), qid, me.attendeeId, del, now).also { s.likes += it }
                    mapOf("id" to l.id)
                }
                sub == "/count" -> mapOf("count" to s.questions.count { it.eventId == e.id && it.updated > since && (withDeleted || !it.deleted) })
                else -> throw HttpError(404, "no such questions call")
            }
        }

        private fun q(x: Question) = mapOf("id" to x.id, "sessionId" to x.sessionId, "text" to x.text, "authorName" to name(x),
            "likes" to s.likes.count { it.questionId == x.id && !it.deleted }, "isDeleted" to x.deleted, "createdAt" to iso(x.created))

        private fun name(x: Question) = s.event(x.eventId).let { e -> s.person(e.id, x.authorId).let { p ->
            listOfNotNull(s.text(p, "firstName", e.locales.first(), e), s.text(p, "lastName", e.locales.first(), e)).joinToString(" ") } }

        private fun like(l: Like) = mapOf("id" to l.id, "questionId" to l.questionId, "isDeleted" to l.deleted)
    }
}
