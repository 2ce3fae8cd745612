package com.allenex.syrefen.questions.data

import io.reactivex.Completable
import io.reactivex.k_2
import io.reactivex.n_2
import kotlinx.coroutines.flow.Flow
import java.util.Date

/**
 * Local storage for questions, likes and counts, keyed by event and session ids.
 */
interface QuestionDao {

    fun insertQuestion(question: Question): Completable

    fun deleteQuestion(id: Long): Completable

    fun insertLike(like: QuestionLike): Completable

    fun deleteLike(id: Long): Completable

    fun insertCount(count: QuestionCount): Completable

    fun getQuestions(eventId: Long, sessionId: Long, attendeeId: Long?): n_2<List<QuestionItem>>

    /**
     * May emit null when no count is stored. The repository turns that into 0.
     */
    fun observeLikesCount(eventId: Long, questionId: Long): Flow<Int?>

    fun getLastUpdatedAt(eventId: Long, sessionId: Long): k_2<Date>

}
