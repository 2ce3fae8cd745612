/*
 * Converts a read global map into two separate Completables, one that replaces the map and one
 * that replaces its pins. Because they are separate list entries, a failure in one does not stop
 * the other from being built or subscribed. Empty data yields an empty list.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.dbmapping.MapMapper
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ReadMapOperation
import io.reactivex.Completable
import io.reactivex.Single

fun mapUpdates(
        request: UpdateRequest,
        data: ReadMapOperation.Data,
        repository: MapRepository
): List<Completable> = when (data) {
    is ReadMapOperation.Data.Empty -> emptyList()
    is ReadMapOperation.Data.Map -> listOf(
            Single
                    .fromCallable {
                        // The map is mapped with the event id only, and deleteMaps is also keyed
                        // by event only, so this replacement ignores the locale.
                        MapMapper.toGlobalMap(data.map, request.eventId)
                    }
                    .flatMapCompletable { map ->
                        Completable.concatArray(
                                repository.deleteMaps(eventId = request.eventId),
                                repository.saveMap(map)
                        )
                    },
            Single
                    .fromCallable {
                        // Pins are mapped and deleted per event and locale, unlike the map itself.
                        MapMapper.toGlobalMapPins(data.map.pins, request.eventId, request.locale)
                    }
                    .flatMapCompletable { pins ->
                        Completable.concatArray(
                                repository.deletePins(request.eventId, request.locale),
                                repository.savePins(pins)
                        )
                    }
    )
}
