package com.allenex.syrefen.attendees.ui.details.meetings

/**
 * Where the meeting tab leads: the chat with the attendee.
 */
interface AttendeeMeetingRouter {

    fun openChat(eventId: Long, attendeeId: Long)
}
