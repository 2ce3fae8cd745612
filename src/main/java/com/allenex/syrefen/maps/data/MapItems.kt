package com.allenex.syrefen.maps.data

import android.os.Parcelable
import com.allenex.syrefen.Color
import kotlinx.android.parcel.Parcelize

/**
 * An indoor map (a floor): [id] is the floor, [mapId] the image it shows, [width] and [height] the
 * image's size, which the map also takes as its size in metres.
 */
data class IndoorItem(
    val id: Long,
    val mapId: Long,
    val name: String,
    val imageUrl: String?,
    val width: Int,
    val height: Int
)

/**
 * A pin on an indoor map image, [x] and [y] in image pixels from the top left corner.
 */
data class IndoorPin(
    val id: Long,
    val mapId: Long,
    val x: Long,
    val y: Long,
    val title: String?,
    val text: String?,
    val icon: String?,
    val color: Color,
    val locationId: Long?
)

/**
 * A pin on the global map.
 */
data class GlobalPin(
    val id: Long,
    val latitude: Double,
    val longitude: Double,
    val title: String?,
    val text: String?,
    val icon: String?,
    val color: Color,
    val locationId: Long?
)

/**
 * The indoor map image a location is on.
 */
@Parcelize
data class MapData(val mapId: Long) : Parcelable

/**
 * A location's pin: on the indoor map image of its [MapData] when it has one, else on the global
 * map.
 */
@Parcelize
data class MapLocationDetails(val pinId: Long) : Parcelable
