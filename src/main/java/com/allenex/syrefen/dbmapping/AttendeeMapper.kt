package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.api.mobile.entities.Attendee
import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.db.sqldelight.AttendeeTextValue
import java.util.Locale

/**
 * Returns null when attendeeId, eventId or locale is missing. A missing updatedAt is stored as 0.
 * Role is upper-cased with Locale.US so the enum lookup does not depend on the device locale;
 * valueOf throws for a name with no matching AttendeeRole.
 */
fun Attendee.asDbEntity(): Attendee2? {
    return Attendee2.Impl(
        uuid = this.compositeKey,
        id = this.attendeeId ?: return null,
        event_id = this.eventId ?: return null,
        locale = this.locale ?: return null,
        first_name = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.id == "firstName" }?.value,
        last_name = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.id == "lastName" }?.value,
        company = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.id == "company" }?.value,
        position = this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
            .firstOrNull { it.id == "position" }?.value,
        image_url = this.image,
        original_image_url = this.originalImage,
        thumbnail_url = this.thumbnail,
        updated_at = this.updatedAt?.time ?: 0L,
        role = this.role?.let { AttendeeRole.valueOf(it.toUpperCase(Locale.US)) } ?: AttendeeRole.ATTENDEE,
        is_authorized = this.isAuthorized,
        is_refused = this.isRefused
    )
}
/**
 * Only Text fields become rows; with no id or locale nothing is written.
 */
fun Attendee.toTextValueDbEntities(): List<AttendeeTextValue> {
    val attendeeId = this.attendeeId ?: return emptyList()
    val locale = this.locale ?: return emptyList()
    return this.fields.filterIsInstance<Attendee.AttendeeValue.Text>()
        .map {
            AttendeeTextValue.Impl(
                attendee_id = attendeeId,
                name = it.id,
                locale = locale,
                type = it.type,
                value_ = it.value
            )
        }
}

/**
 * Deleted attendees contribute only their composite keys.
 */
fun List<Attendee>.toDeletedUuids(): List<String> =
    filter { it.isDeleted }.map { it.compositeKey }
/**
 * Skips deleted attendees and those asDbEntity rejects.
 */
fun List<Attendee>.asCreatedDbEntities(): List<Attendee2> =
    filter { !it.isDeleted }.mapNotNull { it.asDbEntity() }
