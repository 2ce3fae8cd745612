/*
 * Inserts session-speaker links one by one and deletes them by event.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface SessionSpeakerQueries : Transacter {
  public fun insert(sessionSpeaker: SessionSpeaker)

  public fun deleteAll(eventId: Long)
}
