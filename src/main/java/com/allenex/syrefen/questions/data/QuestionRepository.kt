/*
 * Data access contract for the questions feature: queries and writes use RxJava types, while the
 * session question count is a Kotlin Flow.
 */
package com.allenex.syrefen.questions.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import java.util.Date

/**
 * Mirrors QuestionDao one to one, except that observeQuestionCount never emits null.
 */
interface QuestionRepository {
    /**
     * Newest first, skipping deleted questions; attendeeId picks whose like fills likeId.
     */
    fun getQuestions(eventId: Long, sessionId: Long, attendeeId: Long?): Observable<List<QuestionItem>>

    fun getLastUpdatedAt(eventId: Long, sessionId: Long): Maybe<Date>

    fun deleteQuestion(id: Long): Completable

    fun deleteLike(id: Long): Completable

    fun insertQuestion(question: Question): Completable

    fun insertLike(like: QuestionLike): Completable

    fun observeQuestionCount(eventId: Long, sessionId: Long): Flow<Int>

    fun insertCount(count: QuestionCount): Completable
}
