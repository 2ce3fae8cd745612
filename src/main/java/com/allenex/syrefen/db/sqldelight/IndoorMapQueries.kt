/*
 * Saves an event's indoor maps one at a time, lists them for a locale, and clears them by event
 * and locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface IndoorMapQueries : Transacter {
  public fun save(indoorMap: IndoorMap2)

  public fun <T: Any> indoorMaps(eventId: Long, locale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, mapId: Long, name: String?) -> T) : Query<T>

  public fun deleteAll(eventId: Long, locale: String)
}
