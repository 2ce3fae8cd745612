/*
 * Gson models of session questions, question likes, question counts and polls. Ids, likes and
 * counts read 0 and flags read false when the JSON leaves them out.
 */
package com.allenex.syrefen.api.mobile.entities

import com.allenex.syrefen.api.common.entities.DateAdapter
import com.google.gson.annotations.JsonAdapter
import java.util.Date

data class Question(
    val id: Long = 0,
    val sessionId: Long? = null,
    val text: String? = null,
    val authorName: String? = null,
    val likes: Long = 0,
    val isDeleted: Boolean = false,
    @JsonAdapter(DateAdapter::class) val createdAt: Date? = null
)

data class QuestionLike(val id: Long = 0, val questionId: Long = 0, val isDeleted: Boolean = false)

data class QuestionsCount(val count: Long = 0)

data class Poll(val id: Long = 0, val sessionId: Long? = null, val title: String? = null, val isActive: Boolean = false)
