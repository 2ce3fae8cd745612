package com.allenex.syrefen.attendees.ui.pager.common

import com.allenex.syrefen.attendees.data.AttendeeItem

/**
 * Where a tap on an attendee of the list leads.
 */
interface AttendeesTabRouter {
    fun openAttendee(item: AttendeeItem)
}
