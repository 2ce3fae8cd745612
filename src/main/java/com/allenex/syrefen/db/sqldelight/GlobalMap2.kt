/*
 * Holds one event's global map row, whose only setting is a nullable type string.
 */
package com.allenex.syrefen.db.sqldelight

public interface GlobalMap2 {
  public val eventId: Long

  public val type: String?

  public data class Impl(
    override val eventId: Long,
    override val type: String?
  ) : GlobalMap2
}
