/*
 * Reads, saves and clears an event's global map row, keyed by event id alone with no locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface GlobalMapQueries : Transacter {
  public fun <T: Any> globalMap(eventId: Long, mapper: (eventId: Long, type: String?) -> T) : Query<T>

  public fun save(globalMap: GlobalMap2)

  public fun deleteAll(eventId: Long)
}
