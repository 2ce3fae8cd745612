package com.allenex.syrefen.multievent.data

import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The events the app lists: the whole listing, one event, and the public id the content
 * requests are addressed by.
 */
interface EventInfo {

    /**
     * An empty query gives the whole listing; any other query gives the events the server finds
     * for it.
     */
    fun events(query: String): Single<List<Event>>

    /**
     * Completes empty when the listing has no event with this id.
     */
    fun event(eventId: Long): Maybe<Event>

    fun getEventPublicId(eventId: Long): Single<String>
}
