/*
 * Declares Room queries for questions, likes and per-session counts. Writes return RxJava
 * Completables; the session question list is an Observable and the stored count a Flow, and Room
 * re-emits both whenever a table they read changes.
 */
package com.allenex.syrefen.questions.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
interface QuestionDao {

    /**
     * REPLACE drops any stored row sharing this id or serverId before inserting; an id of 0 gets a
     * newly generated one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertQuestion(question: Question): Completable

    @Query("DELETE FROM Question WHERE id = :id")
    fun deleteQuestion(id: Long): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLike(like: QuestionLike): Completable

    @Query("DELETE FROM QuestionLike WHERE id = :id")
    fun deleteLike(id: Long): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCount(count: QuestionCount): Completable

    /**
     * Likes join on server ids, so a question with a null serverId shows 0 likes; likeId stays
     * null when attendeeId is null, since SQL comparison with NULL is never true.
     */
    @Query("""SELECT q.*,
        (SELECT COUNT(*) FROM QuestionLike l WHERE l.questionServerId = q.serverId AND l.deleted = 0) AS likesCount,
        (SELECT l.id FROM QuestionLike l WHERE l.questionServerId = q.serverId AND l.deleted = 0 AND l.attendeeId = :attendeeId) AS likeId
        FROM Question q WHERE q.eventId = :eventId AND q.sessionId = :sessionId AND q.deleted = 0
        ORDER BY q.createdAt DESC""")
    fun getQuestions(eventId: Long, sessionId: Long, attendeeId: Long?): Observable<List<QuestionItem>>

    /**
     * Emits null while no row exists for the session.
     */
    @Query("SELECT count FROM QuestionCount WHERE eventId = :eventId AND sessionId = :sessionId")
    fun observeQuestionCount(eventId: Long, sessionId: Long): Flow<Int?>

    @Query("SELECT MAX(updatedAt) FROM Question WHERE eventId = :eventId AND sessionId = :sessionId")
    fun getLastUpdatedAt(eventId: Long, sessionId: Long): Maybe<Date>

    /** Marks a stored like deleted or not by its server id; returns the number of rows changed. */
    @Query("UPDATE QuestionLike SET deleted = :deleted WHERE serverId = :serverId")
    fun updateLike(serverId: String, deleted: Boolean): Int

    /** Stores likes whose server id is not stored yet. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLikes(likes: List<QuestionLike>)
}
