package com.allenex.syrefen.questions.data

/**
 * Pairs a question with its like total. likeId is null when no like is linked.
 */
data class QuestionItem(
    val question: Question,

    val likesCount: Int,

    val likeId: Long?
)
