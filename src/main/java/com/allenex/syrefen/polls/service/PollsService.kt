/*
 * Polls the server for the open event's polls and keeps PollsRepository up to date. start and stop
 * guard a single subscription under the same lock, and load can also be called on its own for one
 * event.
 */
package com.allenex.syrefen.polls.service

import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.polls.data.Poll
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.refreshOpenEvent
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * While started, loads the open event's polls from the server into [PollsRepository], at once and
 * then every [periodSeconds].
 */
class PollsService(
    private val api: MobileApi,
    private val events: EventsManager,
    private val polls: PollsRepository,
    private val periodSeconds: Long = 60
) {

    /**
     * Non-null exactly while the service is started.
     */
    private var disposable: Disposable? = null

    @Synchronized
    fun start() {
        // A second start while running keeps the first subscription.
        if (disposable != null) return
        disposable = events.refreshOpenEvent(periodSeconds, TAG, "load polls") { load(it) }
    }

    @Synchronized
    fun stop() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Requests the event's polls with the epoch, Date(0), as the date argument. On success the
     * whole list replaces the event's stored polls, with missing titles as empty strings; a failed
     * request saves nothing.
     */
    fun load(eventId: Long): Completable =
        api.getPolls(eventId, null, Date(0).formatDate(true, false))
            .doOnSuccess { list ->
                polls.savePolls(eventId, list.map { Poll(it.id, eventId, it.sessionId, it.title.orEmpty(), it.isActive) })
            }
            .ignoreElement()

    companion object {
        private const val TAG = "PollsService"
    }
}
