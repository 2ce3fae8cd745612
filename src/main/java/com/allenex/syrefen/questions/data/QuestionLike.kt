/*
 * Room table row for one like, linked to its question by local or server id, and soft-deleted
 * through the deleted flag.
 */
package com.allenex.syrefen.questions.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["serverId"], unique = true)])
data class QuestionLike(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: String?,
    val questionId: Long?,
    val questionServerId: String?,
    val eventId: Long,
    val sessionId: Long,
    val attendeeId: Long?,
    val deviceId: String?,
    val deleted: Boolean
)
