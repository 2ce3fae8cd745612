/*
 * Links a tag to a session of an event; tagOrder ranks that tag among the session's tags.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionTag {
  public val eventId: Long

  public val sessionId: Long

  public val tagId: Long

  public val tagOrder: Long

  public data class Impl(
    override val eventId: Long,
    override val sessionId: Long,
    override val tagId: Long,
    override val tagOrder: Long
  ) : SessionTag
}
