package com.allenex.syrefen.ui.networking.meetings

import android.content.Context
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.meetings.ui.list.MeetingsListNavigator
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.attendees.AttendeesSearchKey
import com.allenex.syrefen.ui.meetings.MeetingsIntervalsSettingsKey
import flow.Flow

/**
 * Meetings navigator implementation which navigates with the [flow.Flow] of the given context.
 */
internal class MeetingsNavigator(
    private val context: Context,
    private val eventId: Long
) : MeetingsListNavigator {

    /**
     * Every key carries this eventId, so the attendee screen opens in the same event, with
     * the role fixed to ATTENDEE and the MEETING tab selected.
     */
    override fun openAttendeeDetails(attendeeId: Long, attendeeName: String) {
        Flow.get(context).set(AttendeeKey(eventId, attendeeId, attendeeName, AttendeeRole.ATTENDEE, AttendeeDetailsTab.Type.MEETING))
    }

    /**
     * Search is limited to attendees of this same event.
     */
    override fun openAttendeesSearch() {
        Flow.get(context).set(AttendeesSearchKey(eventId, AttendeeRole.ATTENDEE, AttendeesSearch.Type.MEETING_ATTENDEE))
    }

    override fun openIntervalsSettings() {
        Flow.get(context).set(MeetingsIntervalsSettingsKey(eventId))
    }
}
