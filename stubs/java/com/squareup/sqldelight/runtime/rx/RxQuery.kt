// Stand-in for SQLDelight 1.3.0's rxjava2-extensions (not served): a query as an Observable that re-emits when its tables change.
@file:JvmName("RxQuery")

package com.squareup.sqldelight.runtime.rx

import com.squareup.sqldelight.Query
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Emits the query at once and again after each change of its results, on [scheduler].
 */
fun <T : Any> Query<T>.asObservable(scheduler: Scheduler = Schedulers.io()): Observable<Query<T>> =
    Observable.create<Query<T>> { emitter ->
        val listener = object : Query.Listener {
            override fun queryResultsChanged() {
                emitter.onNext(this@asObservable)
            }
        }
        addListener(listener)
        emitter.setCancellable { removeListener(listener) }
        emitter.onNext(this)
    }.observeOn(scheduler)

fun <T : Any> Observable<Query<T>>.mapToOne(): Observable<T> = map { it.executeAsOne() }

fun <T : Any> Observable<Query<T>>.mapToList(): Observable<List<T>> = map { it.executeAsList() }
