package com.allenex.syrefen.polls.data

import io.reactivex.Observable

/**
 * The events' polls as last loaded from the server.
 */
interface PollsRepository {

    /** The session's active polls, again on every change. */
    fun observePolls(eventId: Long, sessionId: Long): Observable<List<Poll>>

    /** How many active polls the session has, again on every change. */
    fun getPollsCount(sessionId: Long, eventId: Long): Observable<Int>

    /** Replaces the event's polls. */
    fun savePolls(eventId: Long, polls: List<Poll>)
}
