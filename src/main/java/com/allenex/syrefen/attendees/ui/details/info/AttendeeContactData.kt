/*
 * Nullable contact fields that the presenter passes to the router when adding a contact.
 */
package com.allenex.syrefen.attendees.ui.details.info

data class AttendeeContactData(
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val email: String?,
    val company: String?,
    val position: String?
)
