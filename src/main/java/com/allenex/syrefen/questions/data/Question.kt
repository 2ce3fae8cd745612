/*
 * Room table row for one question in an event session, with server id, timestamps and moderation,
 * deletion and sync flags.
 */
package com.allenex.syrefen.questions.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * SQLite lets many rows share a null serverId; non-null ones must differ.
 */
@Entity(indices = [Index(value = ["serverId"], unique = true)])
data class Question(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: String?,
    val eventId: Long,
    val sessionId: Long,
    val attendeeId: Long?,
    val deviceId: String?,
    val body: String,
    val createdAt: Date,
    val updatedAt: Date,
    val moderatedAt: Date?,
    val anonymous: Boolean,
    val accepted: Boolean,
    val deleted: Boolean,
    val synced: Boolean
)
