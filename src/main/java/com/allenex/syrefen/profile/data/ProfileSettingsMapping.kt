package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.db.sqldelight.FieldValue
import com.allenex.syrefen.db.sqldelight.GroupValue
import com.allenex.syrefen.dbmapping.ProfileSettingsData

/**
 * The rows the core database stores for the downloaded profile field groups of one event and
 * locale; each field row names its group.
 */
fun List<ProfileFieldGroup>.mapToFieldsData(eventId: Long, locale: String) = ProfileSettingsData(
    fields = flatMap { group ->
        group.fields.map { field ->
            FieldValue.Impl(
                field.id.orEmpty(), eventId, locale, group.id.orEmpty(), field.type.orEmpty(), field.label.orEmpty(),
                field.hint, field.hiddenForUsers, field.canBeHiddenSwitchVisible, field.canBeHiddenSwitchTitle,
                field.readOnly, field.searchable, field.position
            )
        }
    },
    groups = map { GroupValue.Impl(it.id.orEmpty(), eventId, locale, it.title.orEmpty(), it.icon, it.position) }
)
