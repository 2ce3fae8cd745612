package com.allenex.syrefen.meetings.ui.list

/**
 * Where the meetings list leads.
 */
interface MeetingsListNavigator {

    fun openAttendeeDetails(attendeeId: Long, attendeeName: String)

    fun openAttendeesSearch()

    fun openIntervalsSettings()
}
