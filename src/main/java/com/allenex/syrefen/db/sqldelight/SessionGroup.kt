/*
 * Links a session to a group within an event, using only three ids per row.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionGroup {
  public val eventId: Long

  public val sessionId: Long

  public val groupId: Long

  public data class Impl(
    override val eventId: Long,
    override val sessionId: Long,
    override val groupId: Long
  ) : SessionGroup
}
