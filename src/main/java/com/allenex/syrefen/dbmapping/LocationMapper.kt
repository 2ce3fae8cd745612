package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.api.content.entities.Location
import com.allenex.syrefen.db.sqldelight.EntityKeys
import com.allenex.syrefen.db.sqldelight.LocationRecord

fun List<Location>.asDbEntities(eventId: Long, locale: String): List<LocationRecord> =
    mapNotNull { location -> location.toDbEntity(eventId, locale) }

/**
 * Returns null when the id or name is missing, so asDbEntities drops that location.
 */
fun Location.toDbEntity(eventId: Long, locale: String): LocationRecord? {
    return LocationRecord.Impl(
        uuid = EntityKeys.compositeKey(
            id = this.id ?: return null,
            eventId = eventId,
            locale = locale
        ),
        id = this.id ?: return null,
        event_id = eventId,
        locale = locale,
        name = this.name ?: return null,
        sort_order = this.sortOrder,
        map_id = this.mapId,
        pin_id = this.pinId,
        floor = this.floor
    )
}
