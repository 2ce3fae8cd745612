/*
 * Inserts advertisement rows and deletes all of one event's rows for a locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface AdvertisementQueries : Transacter {
  public fun insert(advertisement: Advertisement2)

  public fun deleteAll(eventId: Long, locale: String)
}
