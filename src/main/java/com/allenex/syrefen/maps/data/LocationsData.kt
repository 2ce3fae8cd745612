package com.allenex.syrefen.maps.data

import com.allenex.syrefen.db.sqldelight.LocationRecord
import io.reactivex.Completable

/**
 * Stores the schedule's locations; each may point at a map ([LocationRecord.mapId]) and a pin.
 */
interface LocationsData {
    fun deleteLocationsExcept(ids: Collection<Long>, eventId: Long, locale: String): Completable
    fun insertLocations(locations: Collection<LocationRecord>): Completable
}
