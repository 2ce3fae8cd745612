// Stand-in for the app's chat server (https://chat.example): one-to-one chats between attendees of an event.
// A user signs in with the profile's chatPassword (Basic base64(profileId:chatPassword)) or the API token.
package stubs.server

import java.util.Base64

class ChatHandler(private val s: Store) {
    fun handle(req: Req): Res = synchronized(s) {
        val me = chatUser(req)
        val parts = req.path.trim('/').removePrefix("api/").split('/')
        val now = System.currentTimeMillis()
        fun msg(m: Message) = mapOf("id" to m.id, "fromId" to m.fromId, "toId" to m.toId, "text" to m.text,
            "time" to iso(m.time), "isMine" to (m.fromId == me.id))
        val mine = s.messages.filter { it.eventId == me.eventId && (it.fromId == me.id || it.toId == me.id) }
        val body: Any = when {
            parts == listOf("chats") -> mine.groupBy { if (it.fromId == me.id) it.toId else it.fromId }
                .map { (other, ms) -> mapOf("attendeeId" to other, "lastMessage" to msg(ms.maxBy { it.time }), "count" to ms.size) }
            parts.size == 3 && parts[0] == "chats" && parts[2] == "messages" -> {
                val other = s.person(me.eventId, parts[1].toLongOrNull()).id
                if (req.method == "POST") {
                    val text = req.json().obj().s("text")?.trim().takeUnless { it.isNullOrEmpty() } ?: throw HttpError(400, "text")
                    Message(s.newId(), me.eventId, me.id, other, text, now).also { s.messages += it }.let(::msg)
                } else {
                    val since = parseTime(req.q("since"))
                    mine.filter { (it.fromId == other || it.toId == other) && it.time > since }.sortedBy { it.id }.map(::msg)
                }
            }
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
