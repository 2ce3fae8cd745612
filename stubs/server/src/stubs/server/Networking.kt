// Stand-in for the app's networking API (api/mobile/networkingV2/…): meeting hours, a user's free and booked
// time, places, and meeting requests: pending -> confirmed (the invited attendee requests the same slot back)
// or declined (the invited attendee cancels) or cancelled (the inviting one cancels). Intervals are epoch ms.
package stubs.server

import com.google.gson.JsonObject
import java.time.Instant

class Networking(private val s: Store, private val req: Req, private val me: Session) {
    private val e = s.event(me.eventId)
    private val slot = (e.json.l("meetingSlotMinutes") ?: 15) * 60_000
    private val hours = e.json["meetingHours"].arr().map { it.asString }
    private val now = System.currentTimeMillis()

    /** The event's meeting hours, one interval a day (from the next slot on, if fromNow). */
    private fun eventTime(fromNow: Boolean = false): List<LongRange> = (0 until e.days).map { d -> e.at(d, hours[0])..e.at(d, hours[1]) }
        .mapNotNull { r -> if (!fromNow) r else if (r.last <= now) null else maxOf(r.first, now - now % slot + slot)..r.last }

    private fun enabled(user: Long): List<LongRange> = s.enabledTime[user] ?: eventTime()
    private fun live(m: Meeting) = m.status == "pending" || m.status == "confirmed"
    private fun overlaps(a: LongRange, b: LongRange) = a.first < b.last && b.first < a.last
    private fun busy(user: Long, r: LongRange) = s.meetings.any { live(it) && (it.fromId == user || it.toId == user) && overlaps(it.start..it.end, r) }
    private fun placeBusy(place: Long, r: LongRange) = s.meetings.any { live(it) && it.placeId == place && overlaps(it.start..it.end, r) }
    private fun free(user: Long, r: LongRange) = enabled(user).any { r.first >= it.first && r.last <= it.last } && !busy(user, r)
    private fun dayOf(t: Long) = Instant.ofEpochMilli(t).atZone(e.zone).toLocalDate().atStartOfDay(e.zone).toInstant().toEpochMilli()
    private fun interval(r: LongRange) = mapOf("start" to r.first, "end" to r.last)
    private fun byDays(rs: List<LongRange>) = rs.groupBy { dayOf(it.first) }.map { (day, l) -> mapOf("day" to day, "intervals" to l.map(::interval)) }

    private fun places(r: LongRange?) = s.localize(e.json["places"], s.contentLocale(e, req.header("Accept-Language")), e.locales).arr()
        .map { it.obj() }.filter { r == null || !placeBusy(it.l("id")!!, r) }
    private fun place(id: Long?) = id?.let { i -> places(null).firstOrNull { it.l("id") == i } ?: throw HttpError(404, "no place $i") }

    private fun suggest(from: Long, to: Long, place: Long?): LongRange? = eventTime(fromNow = true).firstNotNullOfOrNull { day ->
        generateSequence(day.first) { it + slot }.takeWhile { it + slot <= day.last }.map { it..it + slot }
            .firstOrNull { r -> free(from, r) && free(to, r) && (place?.let { !placeBusy(it, r) } ?: places(r).isNotEmpty()) }
    }

    private fun meeting(m: Meeting) = mapOf("id" to m.id, "userFromId" to m.fromId, "userToId" to m.toId, "status" to m.status,
        "startDate" to iso(m.start, e.zone), "endDate" to iso(m.end, e.zone), "location" to place(m.placeId), "text" to m.text)

    private fun fail(code: Int, id: String, text: String): Nothing = throw HttpError(code, id, text)

    /** Why a meeting of me and [to] in [r] at [place] can't be, or null. */
    private fun conflict(to: Long, r: LongRange, place: Long?, except: Meeting? = null): Nothing? {
        val others = s.meetings.filter { it !== except && live(it) }
        when {
            to == me.attendeeId -> throw HttpError(400, "can't meet yourself")
            r.last <= r.first -> throw HttpError(400, "end before start")
            r.last <= now -> fail(409, "MEETING_TIME_FINISHED", "the time is over")
            place != null && others.any { it.placeId == place && overlaps(it.start..it.end, r) } -> fail(409, "CHOSEN_PLACE_IS_BOOKED", "place $place is booked")
            others.any { it.status == "confirmed" && setOf(it.fromId, it.toId).any { u -> u == me.attendeeId || u == to } && overlaps(it.start..it.end, r) } ->
                fail(409, "ALREADY_EXISTS_CONFIRMED_MEETINGS", "a confirmed meeting at that time")
            !enabled(to).any { r.first >= it.first && r.last <= it.last } || others.any { (it.fromId == to || it.toId == to) && overlaps(it.start..it.end, r) } ->
                fail(409, "ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER", "attendee $to is not free")
        }
        return null
    }

    fun answer(p: String, b: JsonObject?): Res {
        val user = req.q("userId")?.toLongOrNull() ?: me.attendeeId
        val body: Any? = when (p) {
            "time" -> mapOf("days" to byDays(eventTime(req.q("fromNow")?.toBoolean() ?: false)))
            "time/isMeetingDaysAvailable" -> mapOf("available" to eventTime(fromNow = true).isNotEmpty())
            "time/minTimeSlotInMinutes" -> mapOf("minutes" to slot / 60_000)
            "time/userEnabledTime" -> if (b == null) mapOf("days" to byDays(enabled(user))) else {
                val all = b["days"].arr().flatMap { d -> d.obj()["intervals"].arr().map { it.obj().l("start")!!..it.obj().l("end")!! } }
                if (all.any { r -> r.last <= r.first || eventTime().none { r.first >= it.first && r.last <= it.last } })
                    throw HttpError(400, "intervals must lie inside the meeting hours")
                s.enabledTime[me.attendeeId] = all.sortedBy { it.first }
                return Res(204, null)
            }
            "time/userDisabledTime" -> mapOf("intervals" to eventTime().flatMap { day ->
                var cur = day.first
                val gaps = mutableListOf<LongRange>()
                enabled(user).filter { overlaps(it, day) }.sortedBy { it.first }.forEach { if (it.first > cur) gaps += cur..it.first; cur = maxOf(cur, it.last) }
                if (cur < day.last) gaps += cur..day.last
                gaps
            }.map(::interval))
            "time/userBookedTimeByDays" -> mapOf("days" to s.meetings.filter { live(it) && (it.fromId == user || it.toId == user) }
                .groupBy { dayOf(it.start) }.map { (day, ms) -> mapOf("day" to day, "meetings" to ms.size) })
            "time/suggestTime" -> {
                val place = req.q("placeId")?.toLongOrNull()
                val r = suggest(req.q("userFromId")?.toLongOrNull() ?: me.attendeeId, req.q("userToId")?.toLongOrNull() ?: throw HttpError(400, "userToId"), place)
                    ?: fail(409, "ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER", "no common free time")
                mapOf("startDate" to iso(r.first, e.zone), "endDate" to iso(r.last, e.zone), "placeId" to (place ?: places(r).first().l("id")))
            }
            "places" -> mapOf("places" to places(null))
            "places/availablePlaces" -> {
                val start = parseTime(req.q("startDateTime") ?: throw HttpError(400, "startDateTime"))
                mapOf("places" to places(start..(req.q("endDateTime")?.let(::parseTime) ?: start + slot)))
            }
            "places/suggestPlace" -> (eventTime(fromNow = true).firstOrNull() ?: fail(409, "MEETING_TIME_FINISHED", "no meeting time left"))
                .let { places(it.first..it.first + slot).firstOrNull() } ?: fail(409, "CHOSEN_PLACE_IS_BOOKED", "no free place")
            "meetings" -> mapOf("meetings" to s.meetings.filter { it.fromId == me.attendeeId || it.toId == me.attendeeId }.sortedBy { it.start }.map(::meeting))
            "meetings/coordinate" -> {
                val to = b?.l("userToId") ?: throw HttpError(400, "userToId")
                s.person(e.id, to)
                mapOf("available" to runCatching { conflict(to, parseTime(b.s("startDate"))..parseTime(b.s("endDate")), b.l("placeId")) }.isSuccess)
            }
            "meetings/create" -> {
                val to = b?.l("userToId") ?: throw HttpError(400, "userToId")
                s.person(e.id, to)
                val r = parseTime(b.s("startDate"))..parseTime(b.s("endDate"))
                val place = b.l("placeId").also { place(it) }
                // The invited attendee asking back for the same slot accepts the request.
                val asked = s.meetings.firstOrNull { it.status == "pending" && it.fromId == to && it.toId == me.attendeeId && it.start == r.first && it.end == r.last }
                val m = if (asked != null) {
                    conflict(to, r, asked.placeId, except = asked)
                    asked.apply { status = "confirmed"; updated = now }
                } else {
                    conflict(to, r, place)
                    Meeting(s.newId(), e.id, me.attendeeId, to, place, r.first, r.last, b.s("text")).also { s.meetings += it }
                }
                mapOf("meeting" to meeting(m))
            }
            "meetings/cancel" -> {
                val m = s.meetings.firstOrNull { it.id == req.q("id")?.toLongOrNull() } ?: throw HttpError(404, "no meeting")
                if (me.attendeeId != m.fromId && me.attendeeId != m.toId) throw HttpError(403, "not your meeting")
                if (!live(m)) throw HttpError(409, "meeting is ${m.status}")
                m.status = if (m.status == "pending" && me.attendeeId == m.toId) "declined" else "cancelled"; m.updated = now
                mapOf("success" to true)
            }
            else -> throw HttpError(404, "no such networking call: $p")
        }
        return Res(200, body)
    }
}
