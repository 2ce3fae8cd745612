package com.allenex.syrefen.services.event

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Keeps the event the app shows open: one at a time, the one stored as current.
 */
interface EventsManager {

    /**
     * The open event; while none is chosen, a snapshot with id -1 and no content.
     */
    fun observeEvent(): Observable<EventSnapshot>

    /**
     * Makes the event current and loads it; with [updateRequired], its content is updated after
     * the stored content is shown.
     */
    fun openEvent(eventId: Long, updateRequired: Boolean): Completable
}
