/*
 * Reads indoor map info for a request unless the stored content is already current. When
 * isUpToDate emits true, the result is Data.Empty and no network call is made. When it emits
 * false, the list is loaded from the request's content path and wrapped in Data.Maps.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.IndoorMapsApi
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver

/**
 * A read operation for maps information.
 */
class ReadMapInfoOperation(
    request: UpdateRequest,
    repository: ContentInfo,
    api: IndoorMapsApi
) : ReadOperation<ReadMapInfoOperation.Data>(request) {

    /**
     * An operation result.
     */
    sealed class Data : ReadOperation.Data {
        object Empty : Data()
        class Maps(val maps: List<IndoorMapInfo>) : Data()
    }

    /**
     * The chain is assembled in the constructor but does nothing until subscribed. Errors from
     * either call reach the subscriber unchanged.
     */
    private val observable = repository
        .isUpToDate(request.eventId, request.locale, request.date)
        .flatMap {
            when {
                it -> Single.just(ReadMapInfoOperation.Data.Empty)
                else -> api.mapInfo(request.contentPath)
                    .map<ReadMapInfoOperation.Data> { ReadMapInfoOperation.Data.Maps(it) }
            }
        }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
