/*
 * Turns API locations into location rows keyed by a composite of id, event and locale. Locations
 * without an id or name are dropped from the list.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.api.content.entities.Location
import com.allenex.syrefen.db.sqldelight.EntityKeys
import com.allenex.syrefen.db.sqldelight.LocationRecord

fun List<Location>.asDbEntities(eventId: Long, locale: String): List<LocationRecord> =
    mapNotNull { location -> location.toDbEntity(eventId, locale) }

/**
 * A missing sortOrder gives position 0. floor is stored as pinType through toInt.
 */
fun Location.toDbEntity(eventId: Long, locale: String): LocationRecord? {
    return LocationRecord.Impl(
        id = EntityKeys.compositeKey(
            id = this.id ?: return null,
            eventId = eventId,
            locale = locale
        ),
        serverId = this.id ?: return null,
        eventId = eventId,
        contentLocale = locale,
        name = this.name ?: return null,
        position = this.sortOrder ?: 0L,
        mapId = this.mapId,
        pinId = this.pinId,
        pinType = this.floor?.toInt()
    )
}
