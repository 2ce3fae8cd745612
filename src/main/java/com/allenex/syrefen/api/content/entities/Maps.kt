/*
 * Gson models of the event's map files. The street map places its pins by latitude and longitude,
 * while floor plans place theirs by x and y. IndoorMapPin is shared by IndoorMap and
 * IndoorMapInfo. Each list getter turns an absent or null JSON list into an empty one, so callers
 * can iterate without null checks.
 */
package com.allenex.syrefen.api.content.entities

import com.google.gson.annotations.SerializedName

/**
 * An event's GlobalMap.json: the street map with its pins.
 */
data class GlobalMap(
    val type: String? = null,
    @SerializedName("pins")
    private val _pins: List<GlobalMapPin>? = null
) {
    val pins: List<GlobalMapPin> get() = _pins.orEmpty()
}

/**
 * A missing latitude or longitude reads as 0.0, not null, so such a pin holds the same numbers as
 * one placed at 0,0.
 */
data class GlobalMapPin(
    val id: Long? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val title: String? = null,
    val text: String? = null,
    val icon: String? = null,
    val color: Long? = null
)

/**
 * An event's IndoorMap.json: the floor plans.
 */
data class IndoorMaps(@SerializedName("maps") private val _maps: List<IndoorMap>? = null) {
    val maps: List<IndoorMap> get() = _maps.orEmpty()
}

data class IndoorMap(
    val id: Long? = null,
    val mapId: Long? = null,
    val name: String? = null,
    @SerializedName("pins")
    private val _pins: List<IndoorMapPin>? = null
) {
    val pins: List<IndoorMapPin> get() = _pins.orEmpty()
}

data class IndoorMapPin(
    val id: Long? = null,
    val x: Long = 0,
    val y: Long = 0,
    val title: String? = null,
    val text: String? = null,
    val icon: String? = null,
    val color: Long? = null
)

/**
 * An event's IndoorMapCollection.json: the image of each floor plan and the pins drawn on it.
 */
data class IndoorMapCollection(@SerializedName("maps") private val _maps: List<IndoorMapInfo>? = null) {
    val maps: List<IndoorMapInfo> get() = _maps.orEmpty()
}

/**
 * width and height read 0 when the JSON leaves them out. Nothing here ties them to the x and y of
 * the pins.
 */
data class IndoorMapInfo(
    val id: Long? = null,
    val imagePath: String? = null,
    val width: Long = 0,
    val height: Long = 0,
    @SerializedName("pins")
    private val _pins: List<IndoorMapPin>? = null
) {
    val pins: List<IndoorMapPin> get() = _pins.orEmpty()
}
