/*
 * Reads and saves the public id string stored for an event id.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface EventPublicIdQueries : Transacter {
  public fun eventPublicId(eventId: Long): Query<String>

  public fun save(eventPublicId: EventPublicId)
}
