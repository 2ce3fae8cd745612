/*
 * Reads the event's global map only when the request has a map component and its stored content is
 * out of date. In every other case it returns Data.Empty.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.IndoorMapsApi
import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.hasMapComponent
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * A read operation for the global event map.
 */
class ReadMapOperation(
    request: UpdateRequest,
    repository: ContentInfo,
    api: IndoorMapsApi
) : ReadOperation<ReadMapOperation.Data>(request) {

    /**
     * An operation result.
     */
    sealed class Data : ReadOperation.Data {
        object Empty : Data()
        class Map(val map: GlobalMap) : Data()
    }

    /**
     * In the second branch, observeOn moves both results and errors onto the IO scheduler,
     * whatever thread the API call finished on.
     */
    private val observable: Single<Data> = when {
        // Without a map component, the freshness check is skipped entirely and nothing is
        // requested.
        !request.settings.components.hasMapComponent() -> Single.just(Data.Empty)
        else -> repository.isUpToDate(request.eventId, request.locale, request.date)
            .flatMap {
                // The explicit map<Data> widens Data.Map to Data, so both when branches produce
                // the same Single type.
                when {
                    it -> Single.just(Data.Empty)
                    else -> api.globalMap(request.contentPath).map<Data> { Data.Map(it) }
                }
            }
            .observeOn(Schedulers.io())
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
