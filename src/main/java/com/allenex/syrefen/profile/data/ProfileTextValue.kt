/*
 * Room row holding one text value of a profile field, exposed through the FieldValue contract.
 */
package com.allenex.syrefen.profile.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows one row for each profile and field pair.
 */
@Entity(tableName = "profileTextValues", primaryKeys = ["profileId", "fieldId"])
data class ProfileTextValue(
    val profileId: Long,
    override val fieldId: String,
    val type: String,
    val value: String,
    @ColumnInfo(name = "hiddenByUser") val isHiddenByUser: Boolean,
): FieldValue<String> {

    /**
     * True only for an empty string.
     */
    override val isEmpty
        get() = value.isEmpty()
}
