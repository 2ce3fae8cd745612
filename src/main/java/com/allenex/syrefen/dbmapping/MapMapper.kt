/*
 * Turns content-API map entities into database row types, stamping each row with the event id and,
 * for every type except the global map, the locale. Indoor map rows and indoor pins both skip maps
 * without an id, so the pins built here point only to maps that also get rows. The functions only
 * build values; no database work happens here.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.Color
import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.GlobalMapPin
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import com.allenex.syrefen.db.sqldelight.GlobalMap2
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.IndoorMap2
import com.allenex.syrefen.db.sqldelight.IndoorMapEntity
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.IndoorMapToPin

/**
 * Map content files to database rows. Entries without an id are dropped; a missing pin color is
 * stored as 0 (transparent).
 */
object MapMapper {
    /**
     * The global map row keeps only the event id and the map type; this row has no locale.
     */
    fun toGlobalMap(map: GlobalMap, eventId: Long): GlobalMap2 = GlobalMap2.Impl(eventId, map.type)

    /**
     * return@mapNotNull null leaves only this pin's lambda, so the remaining pins still map. toInt
     * keeps the low 32 bits, so a color given as 4278190080 becomes the Int -16777216.
     */
    fun toGlobalMapPins(pins: List<GlobalMapPin>, eventId: Long, locale: String): List<GlobalMapPin2> =
        pins.mapNotNull { pin ->
            GlobalMapPin2.Impl(
                serverId = pin.id ?: return@mapNotNull null,
                eventId = eventId,
                locale = locale,
                latitude = pin.latitude,
                longitude = pin.longitude,
                title = pin.title,
                text = pin.text,
                icon = pin.icon,
                color = Color((pin.color ?: 0L).toInt())
            )
        }

    /**
     * Builds only map rows; pins are built by toIndoorPins from the same input.
     */
    fun toIndoorMapEntities(maps: List<IndoorMapInfo>, eventId: Long, locale: String): List<IndoorMapEntity> =
        maps.mapNotNull { map ->
            IndoorMapEntity.Impl(
                serverId = map.id ?: return@mapNotNull null,
                eventId = eventId,
                contentLocale = locale,
                imagePath = map.imagePath,
                width = map.width.toInt(),
                height = map.height.toInt()
            )
        }

    /**
     * The pins drawn on the indoor map images; a pin's map is the image it sits on.
     */
    fun toIndoorPins(maps: List<IndoorMapInfo>, eventId: Long, locale: String): List<IndoorMapPin> =
        maps.filter { it.id != null }.flatMap { map ->
            map.pins.mapNotNull { pin ->
                IndoorMapPin.Impl(
                    serverId = pin.id ?: return@mapNotNull null,
                    eventId = eventId,
                    contentLocale = locale,
                    mapId = map.id!!,
                    x = pin.x,
                    y = pin.y,
                    title = pin.title,
                    text = pin.text,
                    icon = pin.icon,
                    color = Color((pin.color ?: 0L).toInt())
                )
            }
        }

    /**
     * The indoor maps of the event and, for each, the pins placed on it.
     */
    fun toIndoorPlaces(eventId: Long, locale: String, maps: List<IndoorMap>): IndoorMaps {
        // A map needs both id and mapId. A map missing either is dropped together with all its
        // pins, so no pin link names a map that has no row.
        val withIds = maps.filter { it.id != null && it.mapId != null }
        // Because withIds holds only maps with both ids, the !! calls below do not throw. Pin
        // links carry the event and map id but no locale.
        return IndoorMaps(
            maps = withIds.map { IndoorMap2.Impl(it.id!!, eventId, locale, it.mapId!!, it.name) },
            pins = withIds.flatMap { map ->
                map.pins.mapNotNull { pin -> pin.id?.let { IndoorMapToPin.Impl(eventId, map.id!!, it) } }
            }
        )
    }
}
