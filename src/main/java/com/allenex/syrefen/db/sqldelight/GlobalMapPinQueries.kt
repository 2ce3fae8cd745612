/*
 * Reads an event's global map pins for one locale, either all of them or one by server id. It also
 * saves one pin and clears all pins of a locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface GlobalMapPinQueries : Transacter {
  public fun <T: Any> globalPins(eventId: Long, locale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, latitude: Double, longitude: Double, title: String?, text: String?, icon: String?, color: Color, locationId: Long?) -> T) : Query<T>

  /**
   * Here locationId is a non-null Long, while globalPins passes a Long?. A mapper written for
   * Long? fits both queries; one written for Long fits only this query.
   */
  public fun <T: Any> globalPin(serverId: Long, eventId: Long, locale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, latitude: Double, longitude: Double, title: String?, text: String?, icon: String?, color: Color, locationId: Long) -> T) : Query<T>

  public fun save(globalMapPin: GlobalMapPin2)

  public fun deleteAll(eventId: Long, locale: String)
}
