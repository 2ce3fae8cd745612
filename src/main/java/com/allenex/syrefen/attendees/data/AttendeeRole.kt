/*
 * Tells a regular attendee from a speaker. Only ATTENDEE details get the meeting and chat tabs.
 */
package com.allenex.syrefen.attendees.data

enum class AttendeeRole {
    ATTENDEE,
    SPEAKER
}
