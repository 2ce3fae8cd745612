package com.allenex.syrefen.schedule.ui.details.questions

import com.syrefen.pager.PagerTab
import com.allenex.syrefen.questions.data.QuestionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The model of the tab indicator.
 *
 * @param eventId An event ID.
 * @param sessionId A session ID.
 */
internal class SessionQuestionsTabBadge(
    private val eventId: Long,
    private val sessionId: Long
) : PagerTab.BadgeSource, KoinComponent {

    private val questions by inject<QuestionRepository>()

    /**
     * Shows the session's question count as plain decimal text, so 12 becomes "12", with a new
     * string on every count the repository emits.
     */
    override fun value(): Flow<String> {
        val count = questions.observeQuestionCount(eventId, sessionId)
        return count.map(Int::toString)
    }
}
