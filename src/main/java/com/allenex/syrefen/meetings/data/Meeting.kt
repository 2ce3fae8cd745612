/*
 * Defines the Room row for a meeting, plus converters that store its status as an enum ordinal Int
 * and its dates as epoch milliseconds. Several properties map to differently named columns, so SQL
 * must use the column names, such as creationDate for updatedDate and startDate for startTime.
 */
package com.allenex.syrefen.meetings.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import java.util.Date

@Entity(
    tableName = "meeting",
    indices = [
        Index("eventId"),
        Index("attendeeId"),
        Index("profileId"),
        Index("eventId", "id")
    ]
)
data class Meeting(
    @PrimaryKey
    val id: Long,
    val eventId: Long,
    val attendeeId: Long,
    val profileId: Long,
    val status: Status,
    val subject: String?,
    @ColumnInfo(name = "startDate")
    val startTime: Date?,
    @ColumnInfo(name = "isStartTimeNeedToShow")
    val startTimeChanged: Boolean = false,
    @ColumnInfo(name = "creationDate")
    val updatedDate: Date,
    @ColumnInfo(name = "isLocationNeedToShow")
    val lastSeenDate: Date?,
    val locationId: Long?,
    val locationName: String,
    val locationTableName: String?,
    val locationChanged: Boolean = false
) {
    /**
     * Constants are stored by ordinal, so reordering or inserting them changes what existing rows
     * mean and what the DAO's status = 0 counts count.
     */
    enum class Status {
        NEED_CONFIRMATION,
        CONFIRMED,
        WAIT_CONFIRMATION,
        CANCELED,
        FINISHED
    }

    class MeetingStatusConverter {

        @TypeConverter
        fun toOrdinal(status: Status): Int {
            return status.ordinal
        }

        @TypeConverter
        fun fromOrdinal(ordinal: Int?): Status? {
            return ordinal?.let {
                // An out-of-range ordinal, such as 7, gives null instead of throwing.
                Status.values().getOrNull(it)
            }
        }
    }

    class DateConverter {

        @TypeConverter
        fun toMillis(date: Date?): Long? = date?.time

        @TypeConverter
        fun fromMillis(millis: Long?): Date? = millis?.let { Date(it) }
    }
}
