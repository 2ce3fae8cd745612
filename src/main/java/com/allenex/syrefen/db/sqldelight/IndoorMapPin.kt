/*
 * A pin on an indoor map in one content locale: the map id, x and y as Long, an optional title,
 * text and icon, and a Color stored through the adapter bundle below.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter

public interface IndoorMapPin {
  public val serverId: Long

  public val eventId: Long

  public val contentLocale: String

  public val mapId: Long

  public val x: Long

  public val y: Long

  public val title: String?

  public val text: String?

  public val icon: String?

  public val color: Color

  public data class Impl(
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val mapId: Long,
    override val x: Long,
    override val y: Long,
    override val title: String?,
    override val text: String?,
    override val icon: String?,
    override val color: Color
  ) : IndoorMapPin

  /**
   * ColumnAdapters.indoorMapPinAdapter fills this with the same ColorAdapter that global pins use,
   * so colors round-trip as sign-extended ARGB ints.
   */
  public class IndoorMapPinAdapter(
    public val colorAdapter: ColumnAdapter<Color, Long>
  )
}
