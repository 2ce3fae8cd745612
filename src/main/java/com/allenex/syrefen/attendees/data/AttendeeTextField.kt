/*
 * Holds one attendee text value under a field id and type.
 */
package com.allenex.syrefen.attendees.data

data class AttendeeTextField(
    val fieldId: String,
    val type: String,
    val value: String
) {

    override fun toString(): String = "Text(fieldId=$fieldId, type=$type, value=$value)"
}
