/*
 * Fetches indoor maps for one update request as a Single that yields the downloaded maps or Empty.
 * The path is fixed when the object is built: first the component flag, then the content freshness
 * check, and only stale content triggers the API call. Subscribers attach directly to that
 * prebuilt chain.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.IndoorMapsApi
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.hasIndoorMaps
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Downloads the language update for indoor maps.
 */
internal class IndoorMapsRead(
    request: UpdateRequest,
    repository: ContentInfo,
    api: IndoorMapsApi
) : ReadOperation<IndoorMapsRead.Data>(request) {

    /**
     * The flag is read once, at construction; with indoor maps off, no freshness check or download
     * runs and every subscriber gets Empty.
     */
    private val observable: Single<Data> = if (!request.settings.components.hasIndoorMaps) {
        Single.just(Data.Empty)
    } else {
        with(request) {
            repository.isUpToDate(eventId, locale, date)
                .flatMap { isUpToDate ->
                    if (isUpToDate) Single.just(Data.Empty)
                    else api
                        .getIndoorMaps(contentPath)
                        .map { Data.Maps(it) }
                }
                .observeOn(Schedulers.io())
        }
    }

    sealed class Data : ReadOperation.Data {
        class Maps(val maps: List<IndoorMap>) : Data()
        object Empty : Data()
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
