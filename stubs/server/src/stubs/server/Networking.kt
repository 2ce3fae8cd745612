// Stand-in for the app's networking API (api/mobile/networkingV2/…): meeting hours, a user's free and booked
// time, places, and meetings that go pending -> confirmed/declined/cancelled. Times are ISO-8601 with offset.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate

class Networking(private val s: Store, private val req: Req, private val me: Session) {
    private val e = s.event(me.eventId)
    private val slot = (e.json.l("meetingSlotMinutes") ?: 15) * 60_000
    private val hours = e.json["meetingHours"].arr().map { it.asString }
    private val now = System.currentTimeMillis()

    /** The event's meeting hours, one interval a day. */
    private fun eventTime(fromNow: Boolean = false): List<LongRange> = (0 until e.days).map { d -> e.at(d, hours[0])..e.at(d, hours[1]) }
        .mapNotNull { r -> if (!fromNow) r else if (r.last <= now) null else maxOf(r.first, now - now % slot + slot)..r.last }

    private fun enabled(user: Long): List<LongRange> = s.enabledTime[user]?.flatMap { d -> d.obj()["intervals"].arr().map { range(it.obj()) } } ?: eventTime()
    private fun range(o: JsonObject) = parseTime(o.s("start", "startDate", "from"))..parseTime(o.s("end", "endDate", "to"))
    private fun live(m: Meeting) = m.status == "pending" || m.status == "confirmed"
    private fun busy(user: Long, r: LongRange) = s.meetings.any { live(it) && (it.fromId == user || it.toId == user) && overlaps(it.start..it.end, r) }
    private fun placeBusy(place: Long, r: LongRange) = s.meetings.any { live(it) && it.placeId == place && overlaps(it.start..it.end, r) }
    private fun overlaps(a: LongRange, b: LongRange) = a.first < b.last && b.first < a.last
    private fun free(user: Long, r: LongRange) = enabled(user).any { r.first >= it.first && r.last <= it.last } && !busy(user, r)

    private fun byDays(ranges: List<LongRange>, extra: (LongRange) -> Map<String, Any?> = { emptyMap() }) =
        ranges.groupBy { Instant.ofEpochMilli(it.first).atZone(e.zone).toLocalDate() }.map { (day, rs) ->
            mapOf("date" to day.toString(), "intervals" to rs.map { mapOf("start" to iso(it.first, e.zone), "end" to iso(it.last, e.zone)) + extra(it) })
        }

    private fun places(r: LongRange?) = s.localize(e.json["places"], s.contentLocale(e, req.header("Accept-Language")), e.locales).arr()
        .map { it.obj() }.filter { r == null || !placeBusy(it.l("id")!!, r) }

    private fun suggest(from: Long, to: Long, place: Long?): LongRange? = eventTime(fromNow = true).firstNotNullOfOrNull { day ->
        generateSequence(day.first) { it + slot }.takeWhile { it + slot <= day.last }.map { it..it + slot }
            .firstOrNull { r -> free(from, r) && free(to, r) && (place?.let { !placeBusy(it, r) } ?: places(r).isNotEmpty()) }
    }

    private fun meeting(m: Meeting) = mapOf("id" to m.id, "eventId" to m.eventId, "fromUserId" to m.fromId, "toUserId" to m.toId,
        "placeId" to m.placeId, "startDate" to iso(m.start, e.zone), "endDate" to iso(m.end, e.zone), "text" to m.text,
        "status" to m.status, "isIncoming" to (m.toId == me.attendeeId), "updatedAt" to iso(m.updated))

    private fun fail(code: Int, id: String, text: String): Nothing = throw HttpError(code, "$id: $text")

    fun answer(p: String, b: JsonObject?): Res {
        val user = req.q("userId")?.toLongOrNull() ?: me.attendeeId
        val body: Any? = when (p) {
            "time" -> mapOf("days" to byDays(eventTime(req.q("fromNow")?.toBoolean() ?: false)))
            "time/isMeetingDaysAvailable" -> mapOf("available" to eventTime(fromNow = true).isNotEmpty())
            "time/minTimeSlotInMinutes" -> mapOf("minutes" to slot / 60_000)
            "time/userEnabledTime" -> if (b == null) mapOf("days" to byDays(enabled(user))) else {
                val days = (b["days"] ?: b["intervals"]).arr()
                val all = days.flatMap { d -> d.obj()["intervals"].arr().map { range(it.obj()) } }
                if (all.any { r -> r.last <= r.first || eventTime().none { r.first >= it.first && r.last <= it.last } })
                    fail(400, "BAD_INTERVAL", "intervals must lie inside the meeting hours")
                s.enabledTime[me.attendeeId] = JsonArray().also { a -> byDays(all).forEach { a.add(StubServer.gson.toJsonTree(it)) } }
                return Res(204, null)
            }
            "time/userDisabledTime" -> mapOf("intervals" to eventTime().flatMap { day ->
                val on = enabled(user).filter { overlaps(it, day) }.sortedBy { it.first }
                var cur = day.first
                val gaps = mutableListOf<LongRange>()
                on.forEach { if (it.first > cur) gaps += cur..it.first; cur = maxOf(cur, it.last) }
                if (cur < day.last) gaps += cur..day.last
                gaps
            }.map { mapOf("start" to iso(it.first, e.zone), "end" to iso(it.last, e.zone)) })
            "time/userBookedTimeByDays" -> mapOf("days" to byDays(s.meetings.filter { live(it) && (it.fromId == user || it.toId == user) }
                .sortedBy { it.start }.map { it.start..it.end }))
            "time/suggestTime" -> {
                val r = suggest(req.q("userFromId")?.toLongOrNull() ?: me.attendeeId, req.q("userToId")?.toLongOrNull() ?: throw HttpError(400, "userToId"),
                    req.q("placeId")?.toLongOrNull()) ?: fail(409, "ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER", "no common free time")
                mapOf("startDate" to iso(r.first, e.zone), "endDate" to iso(r.last, e.zone))
            }
            "places" -> mapOf("places" to places(null))
            "places/availablePlaces" -> {
                val start = parseTime(req.q("startDateTime") ?: throw HttpError(400, "startDateTime"))
                mapOf("places" to places(start..(req.q("endDateTime")?.let(::parseTime) ?: start + slot)))
            }
            "places/suggestPlace" -> places(eventTime(fromNow = true).firstOrNull()?.let { it.first..it.first + slot } ?: fail(409, "MEETING_TIME_FINISHED", "no meeting time left")).firstOrNull()
                ?: fail(409, "CHOSEN_PLACE_IS_BOOKED", "no free place")
            "meetings" -> mapOf("meetings" to s.meetings.filter { it.fromId == me.attendeeId || it.toId == me.attendeeId }.sortedBy { it.start }.map(::meeting))
            "meetings/create" -> {
                b ?: throw HttpError(405, "POST")
                val to = b.l("toUserId", "userToId", "attendeeId") ?: throw HttpError(400, "toUserId")
                s.person(e.id, to)
                val r = parseTime(b.s("startDate", "start"))..parseTime(b.s("endDate", "end") ?: iso(parseTime(b.s("startDate", "start")) + slot))
                val place = b.l("placeId")
                when {
                    to == me.attendeeId -> throw HttpError(400, "can't meet yourself")
                    r.last <= r.first -> throw HttpError(400, "end before start")
                    r.last <= now -> fail(409, "MEETING_TIME_FINISHED", "the time is over")
                    place != null && places(null).none { it.l("id") == place } -> throw HttpError(404, "no place $place")
                    place != null && placeBusy(place, r) -> fail(409, "CHOSEN_PLACE_IS_BOOKED", "place $place is booked")
                    s.meetings.any { it.status == "confirmed" && (it.fromId in listOf(me.attendeeId, to) || it.toId in listOf(me.attendeeId, to)) && overlaps(it.start..it.end, r) } ->
                        fail(409, "ALREADY_EXISTS_CONFIRMED_MEETINGS", "a confirmed meeting at that time")
                    !free(to, r) -> fail(409, "ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER", "attendee $to is not free")
                }
                val m = Meeting(s.newId(), e.id, me.attendeeId, to, place, r.first, r.last, b.s("text", "message"))
                s.meetings += m
                mapOf("meeting" to meeting(m), "id" to m.id, "status" to m.status)
            }
            "meetings/coordinate" -> {
                b ?: throw HttpError(405, "POST")
                val m = s.meetings.firstOrNull { it.id == b.l("id", "meetingId") } ?: throw HttpError(404, "no meeting")
                if (m.toId != me.attendeeId) throw HttpError(403, "only the invited attendee answers")
                if (m.status != "pending") throw HttpError(409, "meeting is ${m.status}")
                val accept = b.b("accept", "accepted", "confirm") ?: (b.s("status")?.lowercase()?.startsWith("confirm") == true)
                if (accept && s.meetings.any { it !== m && it.status == "confirmed" && (it.fromId == me.attendeeId || it.toId == me.attendeeId) && overlaps(it.start..it.end, m.start..m.end) })
                    fail(409, "ALREADY_EXISTS_CONFIRMED_MEETINGS", "you have a confirmed meeting then")
                m.status = if (accept) "confirmed" else "declined"; m.updated = now
                mapOf("meeting" to meeting(m), "id" to m.id, "status" to m.status)
            }
            "meetings/cancel" -> {
                val m = s.meetings.firstOrNull { it.id == req.q("id")?.toLongOrNull() } ?: throw HttpError(404, "no meeting")
                if (me.attendeeId != m.fromId && me.attendeeId != m.toId) throw HttpError(403, "not your meeting")
                m.status = "cancelled"; m.updated = now
                mapOf("id" to m.id, "status" to m.status)
            }
            else -> throw HttpError(404, "no such networking call: $p")
        }
        return Res(200, body)
    }
}
