/*
 * Holds the image of an indoor map for one event and content locale: an optional image path, plus
 * its width and height as Int.
 */
package com.allenex.syrefen.db.sqldelight

public interface IndoorMapEntity {
  public val serverId: Long

  public val eventId: Long

  public val contentLocale: String

  public val imagePath: String?

  public val width: Int

  public val height: Int

  public data class Impl(
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val imagePath: String?,
    override val width: Int,
    override val height: Int
  ) : IndoorMapEntity
}
