package com.allenex.syrefen.services.navigation

/**
 * A screen about one attendee (their details, the chat with them): news about the attendee shown
 * need no notification.
 */
interface AttendeeScreen {
    val attendeeId: Long
}
