/*
 * Implements QuestionRepository over a QuestionDao. The count query's nullable Flow is wrapped in
 * IntegerFlow, whose collect hands each value to an IntegerCollector that forwards null as 0, and
 * distinctUntilChanged then drops repeats.
 */
package com.allenex.syrefen.questions.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Every call except observeQuestionCount is passed straight through to the DAO.
 */
class QuestionRepositoryImpl(private val dao: QuestionDao) : QuestionRepository {
    override fun getQuestions(eventId: Long, sessionId: Long, attendeeId: Long?) =
        dao.getQuestions(eventId, sessionId, attendeeId)

    override fun getLastUpdatedAt(eventId: Long, sessionId: Long) =
        dao.getLastUpdatedAt(eventId, sessionId)

    override fun deleteQuestion(id: Long) = dao.deleteQuestion(id)

    override fun deleteLike(id: Long) = dao.deleteLike(id)

    override fun insertQuestion(question: Question) = dao.insertQuestion(question)

    override fun insertLike(like: QuestionLike) = dao.insertLike(like)

    /**
     * Room re-runs the query on any QuestionCount write, so without the filter unchanged counts
     * repeat; e.g. no row (null, sent as 0) then a stored 0 yields a single 0.
     */
    override fun observeQuestionCount(eventId: Long, sessionId: Long): Flow<Int> =
        IntegerFlow(dao.observeQuestionCount(eventId, sessionId)).distinctUntilChanged()

    override fun insertCount(count: QuestionCount) = dao.insertCount(count)

    class IntegerFlow(private val source: Flow<Int?>) : Flow<Int> {
        @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
        override suspend fun collect(
            collector: FlowCollector<Int>
        ) = source.collect(IntegerCollector(collector, this))
    }

}
