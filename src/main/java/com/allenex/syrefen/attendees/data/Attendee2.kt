/*
 * Holds one attendee's profile for one event: identifiers, locale, names, company details, image
 * links, role, and the authorized and refused flags.
 */
package com.allenex.syrefen.attendees.data

data class Attendee2(
        val uuid: String,
        val attendeeId: Long,
        val eventId: Long,
        val locale: String,
        val firstName: String?,
        val lastName: String?,
        val company: String?,
        val position: String?,
        val image: String?,
        val originalImage: String?,
        val thumbnail: String?,
        val role: AttendeeRole,
        val authorized: Boolean,
        val refused: Boolean
)
