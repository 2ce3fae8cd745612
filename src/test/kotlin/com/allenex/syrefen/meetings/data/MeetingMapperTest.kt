package com.allenex.syrefen.meetings.data

import com.allenex.syrefen.api.mobile.entities.MeetingLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import com.allenex.syrefen.api.mobile.entities.Meeting as ApiMeeting

/**
 * The server's meetings as the update stores them: the other side is the attendee, and a pending
 * meeting needs or waits for confirmation depending on who asked.
 */
class MeetingMapperTest {

    @Test
    fun meetingsSideAndStatus() {
        val meetings = MeetingMapper.toMeetingsById(listOf(
            ApiMeeting(1, userFromId = 10, userToId = 20, status = "pending", location = MeetingLocation(5, "Hall")),
            ApiMeeting(2, userFromId = 30, userToId = 10, status = "pending"),
            ApiMeeting(3, userFromId = 30, userToId = 10, status = "declined"),
            ApiMeeting(4, userFromId = 10, userToId = 40, status = "unheard-of")
        ), profileId = 10, eventId = 7)

        assertEquals(setOf(1L, 2L, 3L), meetings.keys)
        assertEquals(20L, meetings.getValue(1).attendeeId)
        assertEquals(Meeting.Status.WAIT_CONFIRMATION, meetings.getValue(1).status)
        assertEquals("Hall", meetings.getValue(1).locationName)
        assertEquals(30L, meetings.getValue(2).attendeeId)
        assertEquals(Meeting.Status.NEED_CONFIRMATION, meetings.getValue(2).status)
        assertEquals(Meeting.Status.CANCELED, meetings.getValue(3).status)
        assertEquals(7L, meetings.getValue(3).eventId)
    }
}
