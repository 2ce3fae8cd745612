/*
 * Lists the pins of one map, reads one pin as a full IndoorMapPin row, saves pins, and clears an
 * event's pins for a locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface IndoorMapPinQueries : Transacter {
  /**
   * The list mapper gets a locationId, which the IndoorMapPin row has no field for, but it gets no
   * eventId or locale.
   */
  public fun <T : Any> pins(
    mapId: Long,
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      mapId: Long,
      x: Long,
      y: Long,
      title: String?,
      text: String?,
      icon: String?,
      color: Color,
      locationId: Long?
    ) -> T
  ): Query<T>

  public fun pin(serverId: Long, eventId: Long, locale: String): Query<IndoorMapPin>

  public fun save(indoorMapPin: IndoorMapPin)

  public fun deleteAll(eventId: Long, locale: String)
}
