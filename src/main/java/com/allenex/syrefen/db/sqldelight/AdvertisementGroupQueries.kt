/*
 * Writes advertisement-to-group links and clears all of one event's links.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface AdvertisementGroupQueries : Transacter {
  public fun insert(advertisementGroup: AdvertisementGroupRelation)

  public fun deleteAll(eventId: Long)
}
