/*
 * Supplies the poll data for one session of one event. The poll list is streamed straight from the
 * polls repository. The polls state is built once from the event settings for the event's current
 * locale. Poll names are sent to analytics.
 */
package com.allenex.syrefen.schedule.ui.details.polls

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.polls.data.Poll
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.polls.data.PollsState
import com.allenex.syrefen.polls.data.createPollsState
import io.reactivex.Maybe
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

class SessionPollsModel(private val eventId: Long, private val sessionId: Long) : PollsModel, KoinComponent {

    private val polls by inject<PollsRepository>()
    private val events by inject<EventSettingsRepository>()
    private val contentInfo by inject<ContentInfo>()
    private val analytics by inject<Analytics>()
    /**
     * Read when the model is built, so a missing property makes construction throw instead of
     * failing later.
     */
    private val rnVersion: String = requireNotNull(getKoin().getProperty<String>("app.rn.version"))

    override fun trackPoll(pollName: String) {
        analytics.logPoll(pollName)
    }

    /**
     * Takes only the first state built from settings, so later locale or settings changes are
     * ignored; the Maybe completes empty if no settings arrive.
     */
    override fun pollsState(): Maybe<PollsState> =
        contentInfo
            .currentLocale(eventId)
            .flatMap { events.getSettingsStream(eventId, it) }
            .map { createPollsState(it, eventId, rnVersion) }
            .firstElement()

    override fun sessionPolls(): Observable<List<Poll>> =
        polls.observePolls(eventId, sessionId)
}
