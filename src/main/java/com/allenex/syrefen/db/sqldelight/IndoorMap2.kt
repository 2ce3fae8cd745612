/*
 * Links an indoor map's server id, event and content locale to a mapId and an optional name.
 */
package com.allenex.syrefen.db.sqldelight

public interface IndoorMap2 {
  public val serverId: Long

  public val eventId: Long

  public val contentLocale: String

  public val mapId: Long

  public val name: String?

  public data class Impl(
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val mapId: Long,
    override val name: String?
  ) : IndoorMap2
}
