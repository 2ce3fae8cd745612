/*
 * Writes attachments one at a time and deletes attachments by event id.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface SessionAttachmentQueries : Transacter {
  public fun insert(sessionAttachment: SessionAttachment)

  public fun deleteAll(eventId: Long)
}
