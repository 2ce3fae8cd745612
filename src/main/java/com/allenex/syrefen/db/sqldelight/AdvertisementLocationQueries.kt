/*
 * Stores advertisement placements at locations and reads them back for the schedule.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AdvertisementLocationQueries : Transacter {
  /**
   * Each result row goes through mapper, which builds the caller's type T from the four columns.
   */
  public fun <T: Any> scheduleAdvertisementLocation(groups: Collection<Long>, eventId: Long, locale: String, mapper: (serverId: Long, name: String, position: Long, advertisementId: Long) -> T) : Query<T>

  public fun insert(advertisementLocation: AdvertisementLocationRelation)

  public fun deleteAll(eventId: Long)
}
