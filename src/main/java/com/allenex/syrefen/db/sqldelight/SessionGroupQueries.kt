/*
 * Inserts session-group links one by one and deletes them by event.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface SessionGroupQueries : Transacter {
  public fun insert(sessionGroup: SessionGroup)

  public fun deleteAll(eventId: Long)
}
