package com.allenex.syrefen.attendees.ui.search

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
}
