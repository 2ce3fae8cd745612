/*
 * Saves map-to-pin links and clears all of an event's links at once.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface IndoorMapToPinQueries : Transacter {
  public fun save(indoorMapToPin: IndoorMapToPin)

  public fun deleteAll(eventId: Long)
}
