package com.allenex.syrefen.questions.data

import io.reactivex.Completable
import io.reactivex.k_2
import io.reactivex.n_2
import kotlinx.coroutines.flow.Flow
import java.util.Date

/**
 * Mirrors QuestionDao one to one, except that observeLikesCount never emits null.
 */
interface QuestionRepository {
    fun getQuestions(eventId: Long, sessionId: Long, attendeeId: Long?): n_2<List<QuestionItem>>

    fun getLastUpdatedAt(eventId: Long, sessionId: Long): k_2<Date>

    fun deleteQuestion(id: Long): Completable

    fun deleteLike(id: Long): Completable

    fun insertQuestion(question: Question): Completable

    fun insertLike(like: QuestionLike): Completable

    /**
     * Emits a non-null count. A missing stored count arrives as zero.
     */
    fun observeLikesCount(eventId: Long, questionId: Long): Flow<Int>

    fun insertCount(count: QuestionCount): Completable
}
