/*
 * Queries for profile fields keyed by event id and locale; being a Transacter, callers can wrap
 * delete and save calls in one transaction.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ProfileFieldQueries : Transacter {
    public fun profileFields(eventId: Long, locale: String): Query<ProfileFields>

    public fun editProfileFields(eventId: Long, locale: String): Query<EditProfileFields>

    public fun attendeeDetailsField(eventId: Long, locale: String): Query<AttendeeDetailField>

    /**
     * Removes rows for that event and locale pair.
     */
    public fun delete(eventId: Long, locale: String)

    public fun save(profileField: FieldValue)
}
