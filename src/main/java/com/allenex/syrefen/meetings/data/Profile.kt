package com.allenex.syrefen.meetings.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The event's profile that the stored meetings belong to (Meeting.profileId).
 */
@Entity(tableName = "profile")
data class Profile(
    @PrimaryKey
    val id: Long,
    val eventId: Long
)
