/*
 * Counts, searches, reads and writes an event's locations for one locale. Each row can point to a
 * map and a pin through the nullable mapId, pinId and pinType.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface LocationQueries : Transacter {
  public fun locationsCount(eventId: Long, locale: String): Query<Long>

  public fun <T: Any> search(eventId: Long, locale: String, query: String, mapper: (id: String, serverId: Long, eventId: Long, contentLocale: String, name: String, position: Long, mapId: Long?, pinId: Long?, pinType: Int?) -> T) : Query<T>

  /**
   * Looks a location up by serverId and locale, with no event id.
   */
  public fun <T: Any> location(serverId: Long, locale: String, mapper: (id: String, serverId: Long, eventId: Long, contentLocale: String, name: String, position: Long, mapId: Long?, pinId: Long?, pinType: Int?) -> T) : Query<T>

  public fun deleteAll(eventId: Long, locale: String)

  /**
   * Unlike the queries that delete by a list, this one cannot be split with chunkedForSqlite: the
   * call for each chunk would delete the rows that the other chunks keep.
   */
  public fun deleteAllExcept(eventId: Long, locale: String, ids: Collection<Long>)

  public fun save(location: LocationRecord)
}
