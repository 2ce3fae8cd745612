package com.allenex.syrefen.meetings.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A meeting place of the event (Meeting.locationId).
 */
@Entity(tableName = "location")
data class Location(
    @PrimaryKey
    val id: Long,
    val eventId: Long,
    val name: String,
    val tableName: String?
)
