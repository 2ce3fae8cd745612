package com.allenex.syrefen.services.event

import com.allenex.syrefen.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Runs [refresh] for the open event at once and then every [periodSeconds], starting over when
 * another event is opened; a failed run is logged as [what] and the next one still runs.
 */
fun EventsManager.refreshOpenEvent(periodSeconds: Long, tag: String, what: String, refresh: (Long) -> Completable): Disposable =
    observeEvent()
        .map { it.id }
        .filter { it != -1L }
        .distinctUntilChanged()
        .switchMap { eventId ->
            Observable.interval(0, periodSeconds, TimeUnit.SECONDS, Schedulers.io())
                .concatMapCompletable { refresh(eventId).onErrorComplete { error ->
                    Logger.error(tag, "Unable to $what", error)
                    true
                } }
                .toObservable<Unit>()
        }
        .subscribeOn(Schedulers.io())
        .subscribe({}, { Logger.error(tag, "Updates stopped", it) })
