package com.allenex.syrefen.events

import io.reactivex.Maybe

/**
 * Per-event API access.
 */
interface EventRepository {

    /**
     * The event's API token (sent as X-API-Token); empty when the event has none.
     */
    fun getApiToken(eventId: Long): Maybe<String>
}
