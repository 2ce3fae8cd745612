/*
 * A question row joined with its like count and caller's like id.
 */
package com.allenex.syrefen.questions.data

import androidx.room.Embedded

data class QuestionItem(
    @Embedded val question: Question,

    val likesCount: Int,

    val likeId: Long?
)
