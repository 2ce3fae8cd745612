/*
 * Downloads the event's strings from the events API when stored content for the request's event,
 * locale and date is out of date. Otherwise it yields Data.Empty.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.EventInfoApi
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * A read operation for strings.
 */
class ReadStringsOperation(
    request: UpdateRequest,
    repository: ContentInfo,
    api: EventInfoApi
) : ReadOperation<ReadStringsOperation.Data>(request) {

    /**
     * An operation result.
     */
    sealed class Data : ReadOperation.Data {
        object Empty : Data()
        class Strings(val strings: EventStrings) : Data()
    }

    /**
     * onErrorReturnItem turns any error from the freshness check or the download into Data.Empty.
     * A strings failure therefore never fails the zipped read, and downstream it looks the same as
     * up-to-date content. Delivery then moves to the IO scheduler.
     */
    private val observable: Single<Data> = repository
        .isUpToDate(request.eventId, request.locale, request.date)
        .flatMap {
            when {
                it -> Single.just(Data.Empty)
                else -> api.getEventStrings(request.contentPath)
                    .map<Data> { Data.Strings(it) }
            }
        }
        .onErrorReturnItem(Data.Empty)
        .observeOn(Schedulers.io())

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
