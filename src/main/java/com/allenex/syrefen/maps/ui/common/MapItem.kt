package com.allenex.syrefen.maps.ui.common

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable

/**
 * The model of a map: where the camera starts and the pins to place.
 */
interface MapItem {
    val zoom: Int
    val center: LatLng
    val isAvailable: Boolean

    fun observePins(): Observable<List<MapListItem>>

    /**
     * A pin placed on the map; [locationId] is the schedule location it marks, if any.
     */
    data class MapListItem(
        val position: LatLng,
        val title: String?,
        val text: String?,
        val color: Int,
        val locationId: Long?
    )
}
