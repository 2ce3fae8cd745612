/*
 * Holds one file attached to a session of an event, with a title and an optional size, MIME type
 * and URL; Impl is the value that SessionAttachmentQueries.insert writes.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionAttachment {
  public val id: String

  public val serverId: Long

  public val eventId: Long

  public val sessionId: Long

  public val size: Long?

  public val title: String

  public val mime: String?

  public val url: String?

  public data class Impl(
    override val id: String,
    override val serverId: Long,
    override val eventId: Long,
    override val sessionId: Long,
    override val size: Long?,
    override val title: String,
    override val mime: String?,
    override val url: String?
  ) : SessionAttachment
}
