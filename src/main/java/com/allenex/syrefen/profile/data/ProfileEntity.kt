/*
 * Room row for one profile tied to an event; its group id list is stored as one comma-joined text
 * column through the nested converter.
 */
package com.allenex.syrefen.profile.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters

@Entity(tableName = "profiles")
@TypeConverters(ProfileEntity.GroupIdsConverter::class)
data class ProfileEntity(
    @PrimaryKey @ColumnInfo(name = "id") val profileId: Long,
    val externalId: Long,
    val eventId: Long,
    val personalInfo: String? = null,
    val personalInfoRichText: String? = null,
    val groups: List<Long>,
    val chatPassword: String? = null,
) {
    /**
     * Turns the group list into text and back, e.g. [3, 7] becomes "3,7" and parses back to [3,
     * 7], while an empty list becomes an empty string.
     */
    class GroupIdsConverter {

        @TypeConverter
        fun toDbString(groups: List<Long>): String {
            return groups.joinToString(",")
        }

        @TypeConverter
        fun toGroupIds(s: String?): List<Long> {
            // Null text gives an empty list, empty pieces are dropped, and a non-numeric piece
            // throws NumberFormatException.
            return s?.split(",")?.filter { it.isNotEmpty() }?.map { it.toLong() } ?: emptyList()
        }
    }

    companion object {

        /**
         * Placeholder for an event with id -1, externalId 0 and no groups.
         */
        fun empty(eventId: Long) =
            ProfileEntity(-1, 0, eventId, null, null, emptyList(), null)

    }
}
