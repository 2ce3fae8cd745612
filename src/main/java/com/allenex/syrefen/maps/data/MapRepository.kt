package com.allenex.syrefen.maps.data

import com.allenex.syrefen.db.sqldelight.GlobalMap2
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.IndoorMap2
import com.allenex.syrefen.db.sqldelight.IndoorMapEntity
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.IndoorMapToPin
import io.reactivex.Completable

/**
 * Stores the maps the content update downloads: the global map and its pins, the indoor map images
 * (IndoorMapCollection), the pins drawn on them and the indoor maps (floors) with their pins.
 */
interface MapRepository {
    fun deleteMaps(eventId: Long): Completable
    fun saveMap(map: GlobalMap2): Completable
    fun deletePins(eventId: Long, locale: String): Completable
    fun savePins(pins: List<GlobalMapPin2>): Completable
    fun deleteIndoorMaps(eventId: Long, locale: String): Completable
    fun saveIndoorMaps(maps: List<IndoorMapEntity>): Completable
    fun deleteIndoorPins(eventId: Long, locale: String): Completable
    fun saveIndoorPins(pins: List<IndoorMapPin>): Completable
    fun deleteIndoorPlaces(eventId: Long, locale: String): Completable
    fun saveIndoorPlaces(maps: List<IndoorMap2>, pins: List<IndoorMapToPin>): Completable
}
