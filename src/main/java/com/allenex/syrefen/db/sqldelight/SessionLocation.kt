/*
 * Links a session to a location within an event; locationOrder gives that location's place among
 * the session's locations.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionLocation {
  public val eventId: Long

  public val sessionId: Long

  public val locationId: Long

  public val locationOrder: Long

  public data class Impl(
    override val eventId: Long,
    override val sessionId: Long,
    override val locationId: Long,
    override val locationOrder: Long
  ) : SessionLocation
}
