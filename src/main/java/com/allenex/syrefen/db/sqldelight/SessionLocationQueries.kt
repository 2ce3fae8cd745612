/*
 * Inserts session-location links one by one and deletes them by event.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface SessionLocationQueries : Transacter {
  public fun insert(sessionLocation: SessionLocation)

  public fun deleteAll(eventId: Long)
}
