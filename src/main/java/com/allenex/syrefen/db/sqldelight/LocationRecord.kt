/*
 * Holds one location stored for an event and content locale, with its sort position and an
 * optional map, pin and pin type; Impl is the plain data class that carries these values.
 */
package com.allenex.syrefen.db.sqldelight

public interface LocationRecord {
  public val id: String

  public val serverId: Long

  public val eventId: Long

  public val contentLocale: String

  public val name: String

  public val position: Long

  public val mapId: Long?

  public val pinId: Long?

  public val pinType: Int?

  public data class Impl(
    override val id: String,
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val name: String,
    override val position: Long,
    override val mapId: Long?,
    override val pinId: Long?,
    override val pinType: Int?
  ) : LocationRecord
}
