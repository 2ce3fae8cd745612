/*
 * Inserts and deletes session-tag links by event; deleteOrphans also takes a locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface SessionTagQueries : Transacter {
  public fun insert(sessionTag: SessionTag)

  public fun deleteAll(eventId: Long)

  public fun deleteOrphans(eventId: Long, locale: String)
}
