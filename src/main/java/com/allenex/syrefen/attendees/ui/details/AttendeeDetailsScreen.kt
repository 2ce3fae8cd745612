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
            activeTab: AttendeeDetailsTab.Type?,
            router: Router
        ): View
    }

    /**
     * Where the details lead outside the attendee's own screen.
     */
    interface Router {
        fun openSession(eventId: Long, sessionId: Long, title: String)
    }

    /**
     * Makes the Flow key of a session's details; the module that holds the session screen's key
     * binds it in Koin (the attendee key cannot name it: the session key names the attendee key).
     */
    interface SessionKeys {
        fun create(eventId: Long, sessionId: Long, title: String): Any
    }
}
