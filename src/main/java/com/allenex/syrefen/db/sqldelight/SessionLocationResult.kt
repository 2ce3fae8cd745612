/*
 * Holds a session's location as sessionDetailsLocation returns it, with its map id, pin id and pin
 * type each optional.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionLocationResult {
  public val serverId: Long

  public val name: String

  public val mapId: Long?

  public val pinId: Long?

  public val pinType: Int?

  public data class Impl(
    override val serverId: Long,
    override val name: String,
    override val mapId: Long?,
    override val pinId: Long?,
    override val pinType: Int?
  ) : SessionLocationResult
}
