package com.allenex.syrefen.schedule.ui.details.questions

import com.allenex.syrefen.attendees.data.AttendeeItem

/**
 * Opens an attendee named in a session's questions.
 */
interface AttendeeClickListener {
    fun onAttendeeClick(attendee: AttendeeItem)
}
