package com.allenex.syrefen.meetings.data

import java.util.Date
import java.util.Locale
import com.allenex.syrefen.api.mobile.entities.Meeting as ApiMeeting

/**
 * Maps the server's meetings to the rows of the meetings database.
 */
object MeetingMapper {

    /**
     * A pending meeting waits for the profile's confirmation; the server's cancelled and declined
     * both end the meeting.
     */
    fun parseStatus(status: String?): Meeting.Status? = when (status?.lowercase(Locale.ROOT)) {
        "pending", "need_confirmation" -> Meeting.Status.NEED_CONFIRMATION
        "wait_confirmation" -> Meeting.Status.WAIT_CONFIRMATION
        "confirmed" -> Meeting.Status.CONFIRMED
        "cancelled", "canceled", "declined" -> Meeting.Status.CANCELED
        "finished" -> Meeting.Status.FINISHED
        else -> null
    }

    /**
     * Meetings with a status the app doesn't know are left out. The attendee is the other side of
     * the meeting; a pending meeting the profile asked for waits for the attendee's confirmation.
     */
    fun toMeetingsById(meetings: List<ApiMeeting>, profileId: Long, eventId: Long): Map<Long, Meeting> =
        meetings.mapNotNull { meeting ->
            val status = parseStatus(meeting.status) ?: return@mapNotNull null
            val asked = meeting.userFromId == profileId
            Meeting(
                id = meeting.id,
                eventId = eventId,
                attendeeId = (if (asked) meeting.userToId else meeting.userFromId) ?: 0,
                profileId = profileId,
                status = if (asked && status == Meeting.Status.NEED_CONFIRMATION) Meeting.Status.WAIT_CONFIRMATION else status,
                subject = meeting.text,
                startTime = meeting.startDate,
                updatedDate = meeting.startDate ?: Date(0),
                lastSeenDate = null,
                locationId = meeting.location?.id,
                locationName = meeting.location?.name ?: "",
                locationTableName = meeting.location?.description
            )
        }.associateBy { it.id }
}
