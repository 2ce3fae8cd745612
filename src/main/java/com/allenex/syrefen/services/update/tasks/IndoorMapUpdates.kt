/*
 * Converts read indoor map data into at most one Completable that replaces the stored indoor maps
 * and pins for the event and locale. Empty data produces no work. Mapping happens in fromCallable,
 * so a mapping exception becomes an error of the Completable instead of being thrown by
 * indoorMapUpdates.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.dbmapping.MapMapper
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ReadMapInfoOperation
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The steps run strictly in order: delete maps, save maps, delete pins, map pins, save pins. If
 * saving the maps fails, the pins are neither deleted nor saved. The pins are mapped only after
 * the earlier steps complete.
 */
fun indoorMapUpdates(
        request: UpdateRequest,
        data: ReadMapInfoOperation.Data,
        repository: MapRepository
): List<Completable> = when (data) {
    is ReadMapInfoOperation.Data.Empty -> emptyList()
    is ReadMapInfoOperation.Data.Maps -> listOf(
            Single
                    .fromCallable { MapMapper.toIndoorMapEntities(data.maps, request.eventId, request.locale) }
                    .flatMapCompletable { maps ->
                        Completable.concatArray(
                                repository.deleteIndoorMaps(request.eventId, request.locale),
                                repository.saveIndoorMaps(maps),
                                repository.deleteIndoorPins(request.eventId, request.locale),
                                Single.fromCallable { MapMapper.toIndoorPins(data.maps, request.eventId, request.locale) }
                                        .flatMapCompletable { repository.saveIndoorPins(it) }
                        )
                    }
    )
}
