/*
 * Holds every event's polls in one relay of an event-id map. savePolls swaps in a new map, and
 * each observer recomputes its session's active polls from it.
 */
package com.allenex.syrefen.polls.data

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Keeps the polls in memory, per event.
 */
class DefaultPollsRepository : PollsRepository {

    /**
     * Starts with an empty map, so a new observer gets an empty list at once.
     */
    private val polls = BehaviorRelay.createDefault<Map<Long, List<Poll>>>(emptyMap())

    /**
     * Polls with no session never match. distinctUntilChanged stops saves for other events, or of
     * equal lists, from emitting again.
     */
    override fun observePolls(eventId: Long, sessionId: Long): Observable<List<Poll>> =
        polls.map { all -> all[eventId].orEmpty().filter { it.sessionId == sessionId && it.isActive } }
            .distinctUntilChanged()

    override fun getPollsCount(sessionId: Long, eventId: Long): Observable<Int> =
        observePolls(eventId, sessionId).map { it.size }

    /**
     * Synchronized so that two saves can't read the same old map and lose one event's entry.
     */
    @Synchronized
    override fun savePolls(eventId: Long, polls: List<Poll>) {
        this.polls.accept(this.polls.value.orEmpty() + (eventId to polls))
    }
}
