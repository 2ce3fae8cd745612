/*
 * Writes and reads the core database's global maps, pins, indoor images, floors and locations
 * through its generated query objects. Every write is a Completable.fromAction, so nothing runs
 * until the caller subscribes, and a thrown exception becomes the Completable's error. List saves
 * run inside one transaction, so a failing row rolls back the whole batch. Reads start from the
 * event's current content locale and switchMap into SQLDelight queries turned into Observables: a
 * locale change drops the old query, and every change to a queried table re-runs it and emits
 * again.
 */
package com.allenex.syrefen.maps.data

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.GlobalMap2
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.IndoorMap2
import com.allenex.syrefen.db.sqldelight.IndoorMapEntity
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.IndoorMapToPin
import com.allenex.syrefen.db.sqldelight.LocationRecord
import com.allenex.syrefen.events.ContentInfo
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The maps and locations in the core database. Reads follow the event's current content locale
 * and re-emit when the tables change.
 */
class DefaultMapsRepository(
    private val database: CoreDatabase,
    private val contentInfo: ContentInfo
) : MapRepository, LocationsData, InternalMapsRepository {

    /**
     * Only the event id is passed, so global maps are removed for the event as a whole, while pins
     * and indoor data below are removed for one locale.
     */
    override fun deleteMaps(eventId: Long) =
        Completable.fromAction { database.globalMapQueries().deleteAll(eventId) }

    override fun saveMap(map: GlobalMap2) =
        Completable.fromAction { database.globalMapQueries().save(map) }

    override fun deletePins(eventId: Long, locale: String) =
        Completable.fromAction { database.globalMapPinQueries().deleteAll(eventId, locale) }

    /**
     * The transaction and every save use the same query object; an empty list saves nothing.
     */
    override fun savePins(pins: List<GlobalMapPin2>) = Completable.fromAction {
        database.globalMapPinQueries().transaction { pins.forEach { database.globalMapPinQueries().save(it) } }
    }

    override fun deleteIndoorMaps(eventId: Long, locale: String) =
        Completable.fromAction { database.indoorMapInfoQueries().deleteAll(eventId, locale) }

    override fun saveIndoorMaps(maps: List<IndoorMapEntity>) = Completable.fromAction {
        database.indoorMapInfoQueries().transaction { maps.forEach { database.indoorMapInfoQueries().save(it) } }
    }

    override fun deleteIndoorPins(eventId: Long, locale: String) =
        Completable.fromAction { database.indoorMapPinQueries().deleteAll(eventId, locale) }

    override fun saveIndoorPins(pins: List<IndoorMapPin>) = Completable.fromAction {
        database.indoorMapPinQueries().transaction { pins.forEach { database.indoorMapPinQueries().save(it) } }
    }

    /**
     * Floors are deleted for one locale, but floor-to-pin links are deleted with only the event
     * id; one transaction keeps the two deletes together.
     */
    override fun deleteIndoorPlaces(eventId: Long, locale: String) = Completable.fromAction {
        database.indoorMapQueries().transaction {
            database.indoorMapQueries().deleteAll(eventId, locale)
            database.indoorMapToPinQueries().deleteAll(eventId)
        }
    }

    /**
     * Floors and their pin links are written in one transaction on indoorMapQueries, so a failure
     * in either list leaves neither written.
     */
    override fun saveIndoorPlaces(maps: List<IndoorMap2>, pins: List<IndoorMapToPin>) = Completable.fromAction {
        database.indoorMapQueries().transaction {
            maps.forEach { database.indoorMapQueries().save(it) }
            pins.forEach { database.indoorMapToPinQueries().save(it) }
        }
    }

    /**
     * Removes this event's locations in this locale whose ids are not in ids.
     */
    override fun deleteLocationsExcept(ids: Collection<Long>, eventId: Long, locale: String) =
        Completable.fromAction { database.locationQueries().deleteAllExcept(eventId, locale, ids) }

    override fun insertLocations(locations: Collection<LocationRecord>) = Completable.fromAction {
        database.locationQueries().transaction { locations.forEach { database.locationQueries().save(it) } }
    }

    /**
     * Each floor joined with its image; a floor whose image is not stored is left out.
     */
    override fun indoorMaps(eventId: Long): Observable<List<IndoorItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            Observable.combineLatest(
                database.indoorMapQueries()
                    .indoorMaps(eventId, locale) { serverId, _, _, mapId, name -> Triple(serverId, mapId, name) }
                    .asObservable().mapToList(),
                database.indoorMapInfoQueries()
                    .indoorMapsInfos(eventId, locale) { serverId, _, _, imagePath, width, height ->
                        IndoorItem(serverId, serverId, "", imagePath, width, height)
                    }
                    .asObservable().mapToList(),
                BiFunction<List<Triple<Long, Long, String?>>, List<IndoorItem>, List<IndoorItem>> { maps, images ->
                    maps.mapNotNull { (id, mapId, name) ->
                        images.firstOrNull { it.mapId == mapId }?.copy(id = id, name = name.orEmpty())
                    }
                })
        }

    /**
     * ::IndoorPin receives the query's columns in order, so the query's column order must match
     * IndoorPin's parameters.
     */
    override fun indoorMapPoints(eventId: Long, mapId: Long): Observable<List<IndoorPin>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.indoorMapPinQueries().pins(mapId, eventId, locale, ::IndoorPin).asObservable().mapToList()
        }

    /**
     * The two unused columns after the server id are dropped, and the rest fill GlobalPin in
     * order.
     */
    override fun globalPins(eventId: Long): Observable<List<GlobalPin>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.globalMapPinQueries()
                .globalPins(eventId, locale) { serverId, _, _, latitude, longitude, title, text, icon, color, locationId ->
                    GlobalPin(serverId, latitude, longitude, title, text, icon, color, locationId)
                }
                .asObservable().mapToList()
        }

    /**
     * mapToList, then flatMapIterable { take(1) }, turns each query result into at most one
     * emission. It emits the first row when one is stored and nothing when the result is empty,
     * then emits again after each table change.
     */
    override fun globalPin(eventId: Long, pinId: Long): Observable<GlobalPin> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.globalMapPinQueries()
                .globalPin(pinId, eventId, locale) { serverId, _, _, latitude, longitude, title, text, icon, color, locationId ->
                    GlobalPin(serverId, latitude, longitude, title, text, icon, color, locationId)
                }
                .asObservable().mapToList()
                .flatMapIterable { it.take(1) }
        }

    /**
     * The same first-row pattern. The image's server id fills both id and mapId, and the caller's
     * title becomes the name.
     */
    override fun locationMapBounds(eventId: Long, mapId: Long, title: String): Observable<IndoorItem> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.indoorMapInfoQueries()
                .mapInfoByMapId(mapId, eventId, locale) { serverId, _, _, imagePath, width, height ->
                    IndoorItem(serverId, serverId, title, imagePath, width, height)
                }
                .asObservable().mapToList()
                .flatMapIterable { it.take(1) }
        }

    /**
     * Like locationMapBounds, but the image is looked up through the pin it carries.
     */
    override fun locationMapItem(eventId: Long, pinId: Long, title: String): Observable<IndoorItem> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.indoorMapInfoQueries()
                .mapInfoByPin(pinId, eventId, locale) { serverId, _, _, imagePath, width, height ->
                    IndoorItem(serverId, serverId, title, imagePath, width, height)
                }
                .asObservable().mapToList()
                .flatMapIterable { it.take(1) }
        }

    /**
     * Filters each emitted pin list to the pin with this id. A list without that pin emits
     * nothing, and every pin-table change can emit the pin again.
     */
    override fun locationPins(eventId: Long, mapId: Long, pinId: Long): Observable<IndoorPin> =
        indoorMapPoints(eventId, mapId).flatMapIterable { pins -> pins.filter { it.id == pinId } }
}
