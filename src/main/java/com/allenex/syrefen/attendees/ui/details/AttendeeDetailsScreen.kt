package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeRole

/**
 * The screen of one attendee or speaker: their info and, for attendees, the meeting and chat tabs.
 */
interface AttendeeDetailsScreen {

    interface ViewFactory {
        /**
         * [activeTab] is selected when the screen opens; null selects the first tab.
         */
        fun create(
            context: Context,
            eventId: Long,
            attendeeId: Long,
            name: String,
            role: AttendeeRole,
            activeTab: AttendeeDetailsTab.Type?
        ): View
    }
}
