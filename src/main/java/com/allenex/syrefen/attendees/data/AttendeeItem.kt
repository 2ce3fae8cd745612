/*
 * Holds what one attendee list row shows: names, company, position, photo, role, authorization and
 * favorite flags, and optional meeting status.
 */
package com.allenex.syrefen.attendees.data

data class AttendeeItem(
        val eventId: Long,
        val attendeeId: Long,
        val firstName: String?,
        val lastName: String?,
        val company: String?,
        val position: String?,
        val photo: String?,
        val role: AttendeeRole,
        val isAuthorized: Boolean,
        val isFavorite: Boolean,
        val meetingStatus: AttendeeField?
)
