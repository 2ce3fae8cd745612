// Stand-in for the app's chat server (https://chat.example): rooms of attendees of one event and their
// messages, in the shape of the app's chat tables. A user signs in with Basic base64(profileId:chatPassword)
// (the profile's chatPassword) or the API's sign-in token.
package stubs.server

import java.util.Base64

class Room(val id: String, val eventId: Long, val users: List<Long>, val created: Long) {
    val seen = mutableMapOf<Long, Long>()
}

class ChatHandler(private val s: Store) {
    private val rooms = mutableListOf<Room>()

    fun handle(req: Req): Res = synchronized(s) {
        val me = chatUser(req)
        val p = req.path.trim('/').removePrefix("api/").split('/')
        val now = System.currentTimeMillis()
        fun msgs(r: Room) = s.messages.filter { it.roomId == r.id }
        // Each one sees the room named after the others in it.
        fun room(r: Room) = mapOf("id" to r.id, "name" to r.users.filter { it != me.id }.joinToString { u ->
            s.person(me.eventId, u).let { s.text(it, "firstName", "en", s.event(it.eventId)) ?: "$u" } }, "users" to r.users, "hidden" to false, "status" to 0,
            "invitationStatus" to 0, "lastSeenDate" to (r.seen[me.id] ?: 0), "updatedDate" to (msgs(r).maxOfOrNull { it.time } ?: r.created),
            "unread" to msgs(r).count { it.fromId != me.id && it.time > (r.seen[me.id] ?: 0) })
        fun msg(m: Message) = mapOf("id" to m.id.toString(), "type" to 0, "status" to 1, "message" to m.text, "attendeeId" to m.fromId,
            "roomId" to m.roomId, "createdDate" to m.time, "updatedDate" to m.time, "localId" to m.localId)
        val r = p.getOrNull(1)?.let { id -> rooms.firstOrNull { it.id == id && me.id in it.users } ?: throw HttpError(404, "no room $id") }
        val body: Any? = when {
            p == listOf("rooms") && req.method == "GET" -> rooms.filter { me.id in it.users }.map(::room)
            p == listOf("rooms") -> {
                // One room per set of users: asking again for the same people gives the same room.
                val users = (req.json().obj()["attendeeIds"].arr().map { s.person(me.eventId, it.asLong).id } + me.id).distinct().sorted()
                if (users.size < 2) throw HttpError(400, "attendeeIds")
                room(rooms.firstOrNull { it.users == users } ?: Room("r" + s.newId(), me.eventId, users, now).also { rooms += it })
            }
            r != null && p.getOrNull(2) == "messages" && req.method == "POST" -> {
                val o = req.json().obj()
                val text = o.s("message")?.trim().takeUnless { it.isNullOrEmpty() } ?: throw HttpError(400, "message")
                msg(Message(s.newId(), r.id, me.id, text, now, o.s("localId")).also { s.messages += it; r.seen[me.id] = now })
            }
            r != null && p.getOrNull(2) == "messages" -> msgs(r).filter { it.time > parseTime(req.q("since")) }.map(::msg)
            r != null && p.getOrNull(2) == "seen" -> { r.seen[me.id] = now; room(r) }
            else -> throw HttpError(404, "no such chat call")
        }
        Res(200, body)
    }

    private fun chatUser(req: Req): Person {
        val auth = req.header("Authorization") ?: throw HttpError(401, "sign-in required")
        if (auth.startsWith("Basic ", true)) {
            val (id, pass) = String(Base64.getDecoder().decode(auth.substring(6).trim())).split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            s.people.firstOrNull { it.id.toString() == id && it.chatPassword != null && it.chatPassword == pass }?.let { return it }
        }
        val u = s.requireUser(req)
        return s.person(u.eventId, u.attendeeId)
    }
}
