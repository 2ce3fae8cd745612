package com.allenex.syrefen.questions.data

/**
 * Refers to its question by local id, server id, or both; either may be null.
 */
data class QuestionLike(
    val id: Long = 0,
    val serverId: String?,
    val questionId: Long?,
    val questionServerId: String?,
    val eventId: Long,
    val sessionId: Long,
    val attendeeId: Long?,
    val deviceId: String?,
    val deleted: Boolean
)
