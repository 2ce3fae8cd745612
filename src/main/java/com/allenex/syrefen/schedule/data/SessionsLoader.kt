/*
 * For one event, turns each (locale, groups) pair into a stream of SessionsData. Loaded locations,
 * tags and speakers are merged through SessionsCombiner.
 */
package com.allenex.syrefen.schedule.data

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SessionsLoader(
    private val repository: DefaultSessionsRepository,
    private val eventId: Long) :
    Function<Pair<String, List<Long>>, ObservableSource<out DefaultSessionsRepository.SessionsData>> {

    /**
     * combineLatest emits nothing until all three loads have emitted once. After that, each new
     * emission pairs with the others' latest values.
     */
    override fun apply(t: Pair<String, List<Long>>) =
        Observable.combineLatest(
            repository.loadLocations(eventId, t.first, t.second),
            repository.loadTags(eventId, t.first, t.second),
            repository.loadSpeakers(eventId, t.first, t.second),
            SessionsCombiner(t.first, t.second))
}
