package com.allenex.syrefen.services.update

import io.reactivex.Completable

/**
 * Downloads an event's content and stores it.
 */
interface EventUpdateService {

    /**
     * Updates the event for the current app locale.
     */
    fun update(eventId: Long): Completable

    fun update(eventId: Long, appLocale: String): Completable
}
