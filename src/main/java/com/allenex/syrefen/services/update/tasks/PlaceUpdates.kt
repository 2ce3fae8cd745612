/*
 * Converts read indoor maps into one Completable that replaces the stored indoor places for the
 * event and locale. The places are mapped on subscription, the old places are deleted, and the
 * maps and pins from the mapping are saved. Empty data produces no work.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.dbmapping.MapMapper
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.IndoorMapsRead
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Inside flatMapCompletable, the name data refers to the mapper's result, not the IndoorMapsRead
 * parameter, so data.maps and data.pins there are the mapped values.
 */
internal fun placeUpdates(
        request: UpdateRequest,
        data: IndoorMapsRead.Data,
        repository: MapRepository
): List<Completable> = when (data) {
    is IndoorMapsRead.Data.Empty -> emptyList()
    is IndoorMapsRead.Data.Maps -> listOf(
            Single
                    .fromCallable { MapMapper.toIndoorPlaces(request.eventId, request.locale, data.maps) }
                    .flatMapCompletable { data ->
                        Completable.concatArray(
                                repository.deleteIndoorPlaces(request.eventId, request.locale),
                                repository.saveIndoorPlaces(data.maps, data.pins)
                        )
                    }
    )
}
