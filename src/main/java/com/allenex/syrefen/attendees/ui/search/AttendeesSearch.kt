package com.allenex.syrefen.attendees.ui.search

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole

/**
 * The attendee search screen.
 */
interface AttendeesSearch {

    /**
     * What the found attendee is picked for: to open their profile, to start a chat or to ask for
     * a meeting.
     */
    enum class Type {
        ATTENDEE,
        CHAT_ATTENDEE,
        MEETING_ATTENDEE
    }

    interface ViewFactory {
        fun create(context: Context, eventId: Long, role: AttendeeRole, type: Type, router: Router): View
    }

    /**
     * Opens what the found attendee was picked for.
     */
    interface Router {
        fun openAttendee(item: AttendeeItem)
    }
}
