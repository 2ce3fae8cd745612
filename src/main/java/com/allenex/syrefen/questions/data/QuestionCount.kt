package com.allenex.syrefen.questions.data

import androidx.room.Entity

/**
 * The number of questions the server holds for one session of an event.
 */
@Entity(primaryKeys = ["eventId", "sessionId"])
data class QuestionCount(
    val eventId: Long,
    val sessionId: Long,
    val count: Int
)
