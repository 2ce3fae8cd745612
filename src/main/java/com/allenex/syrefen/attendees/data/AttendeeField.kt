package com.allenex.syrefen.attendees.data

import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.meetings.data.Meeting

/**
 * The state of the current profile's meeting with one attendee. The list marks the attendee with
 * the status colour; a cancelled or finished meeting has none.
 */
data class AttendeeField(
    val attendeeId: Long,
    val status: Meeting.Status
) {

    fun getColorRes(): Int? = when (status) {
        Meeting.Status.NEED_CONFIRMATION -> R.color.meeting_status_need_confirmation
        Meeting.Status.WAIT_CONFIRMATION -> R.color.meeting_status_wait_confirmation
        Meeting.Status.CONFIRMED -> R.color.meeting_status_confirmed
        Meeting.Status.CANCELED, Meeting.Status.FINISHED -> null
    }
}
