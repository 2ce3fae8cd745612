/*
 * Turns API attendees into database rows: a main attendee row, and one row per text field. It also
 * splits a batch into composite keys to delete and rows to store. Deleted attendees give only
 * their key and are left out of the stored rows.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.api.mobile.entities.Attendee
import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.db.sqldelight.AttendeeTextValue
import java.util.Locale

/**
 * Returns null when attendeeId, eventId or locale is missing. Each name field comes from the first
 * Text field whose fieldId matches, or null if none does. A missing updatedAt is stored as 0. role
 * is uppercased with Locale.US and passed to valueOf, which throws if no constant has that name. A
 * null role becomes ATTENDEE.
 */
fun Attendee.asDbEntity(): Attendee2? {
    return Attendee2.Impl(
        uuid = this.compositeKey,
        attendeeId = this.attendeeId ?: return null,
        eventId = this.eventId ?: return null,
        locale = this.locale ?: return null,
        firstName = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.fieldId == "firstName" }?.textValue,
        lastName = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.fieldId == "lastName" }?.textValue,
        company = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.fieldId == "company" }?.textValue,
        position = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.fieldId == "position" }?.textValue,
        image = this.image,
        originalImage = this.originalImage,
        thumbnail = this.thumbnail,
        updatedAt = this.updatedAt?.time ?: 0L,
        role = this.role?.let { AttendeeRole.valueOf(it.uppercase(Locale.US)) } ?: AttendeeRole.ATTENDEE,
        isAuthorized = this.isAuthorized,
        isRefused = this.isRefused
    )
}
/**
 * Missing ids give an empty list. Fields that are not Text are skipped.
 */
fun Attendee.toTextValueDbEntities(): List<AttendeeTextValue> {
    val attendeeId = this.attendeeId ?: return emptyList()
    val locale = this.locale ?: return emptyList()
    return this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
        .map {
            AttendeeTextValue.Impl(
                attendeeId = attendeeId,
                fieldId = it.fieldId,
                locale = locale,
                type = it.fieldType,
                value = it.textValue
            )
        }
}

fun List<Attendee>.toDeletedUuids(): List<String> =
    filter { it.isDeleted }.map { it.compositeKey }
/**
 * Attendees that asDbEntity rejects are silently dropped.
 */
fun List<Attendee>.asCreatedDbEntities(): List<Attendee2> =
    filter { !it.isDeleted }.mapNotNull { it.asDbEntity() }
