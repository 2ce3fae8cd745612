/*
 * A narrower read shape of an attachment, returned by
 * SessionDetailsQueries.sessionDetailsAttachment, without the event, session and size columns.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionAttachmentResult {
  public val serverId: Long

  public val title: String

  public val mime: String?

  public val url: String?

  public data class Impl(
    override val serverId: Long,
    override val title: String,
    override val mime: String?,
    override val url: String?
  ) : SessionAttachmentResult
}
