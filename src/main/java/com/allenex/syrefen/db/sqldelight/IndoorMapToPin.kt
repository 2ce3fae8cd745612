/*
 * Link row that ties a pin id to an indoor map id within one event, with no locale.
 */
package com.allenex.syrefen.db.sqldelight

public interface IndoorMapToPin {
  public val eventId: Long

  public val indoorMapId: Long

  public val pinId: Long

  public data class Impl(
    override val eventId: Long,
    override val indoorMapId: Long,
    override val pinId: Long
  ) : IndoorMapToPin
}
