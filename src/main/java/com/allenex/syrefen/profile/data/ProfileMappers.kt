/*
 * Maps an API profile into Room rows: the profile row and one text-value row per text field.
 */
package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.mobile.entities.Profile

/**
 * A null externalId is stored as 0, and acl fills the groups column.
 */
fun Profile.toProfileEntity(eventId: Long) =
    ProfileEntity(
        id,
        externalId ?: 0,
        eventId,
        personalInfo,
        personalInfoRichText,
        acl,
        chatPassword,
    )

/**
 * Field values that are not text are skipped.
 */
fun Profile.toTextValueEntities() =
    fields.filterIsInstance<Profile.Value.Text>().map {
        ProfileTextValue(
            profileId = id,
            fieldId = it.id,
            type = it.type,
            value = it.value,
            isHiddenByUser = it.isHiddenByUser,
        )
    }
