package com.allenex.syrefen.maps.data

import io.reactivex.Observable

/**
 * What the map screens read, in the event's current content locale.
 */
interface InternalMapsRepository {
    /** The event's indoor maps that have an image. */
    fun indoorMaps(eventId: Long): Observable<List<IndoorItem>>

    /** The pins drawn on the image [mapId]. */
    fun indoorMapPoints(eventId: Long, mapId: Long): Observable<List<IndoorPin>>

    /** The pins of the event's global map. */
    fun globalPins(eventId: Long): Observable<List<GlobalPin>>

    /** The global pin [pinId] of a location; nothing when the pin is not stored. */
    fun globalPin(eventId: Long, pinId: Long): Observable<GlobalPin>

    /** The image [mapId] shown under the location's [title]. */
    fun locationMapBounds(eventId: Long, mapId: Long, title: String): Observable<IndoorItem>

    /** The image the pin [pinId] sits on, shown under the location's [title]. */
    fun locationMapItem(eventId: Long, pinId: Long, title: String): Observable<IndoorItem>

    /** The pin [pinId] on the image [mapId]; nothing when the pin is not stored. */
    fun locationPins(eventId: Long, mapId: Long, pinId: Long): Observable<IndoorPin>
}
