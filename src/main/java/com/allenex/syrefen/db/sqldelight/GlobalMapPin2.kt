/*
 * A pin on an event's global map in one locale: the server id, Double coordinates, an optional
 * title, text and icon, and a Color.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter

public interface GlobalMapPin2 {
  public val serverId: Long

  public val eventId: Long

  public val locale: String

  public val latitude: Double

  public val longitude: Double

  public val title: String?

  public val text: String?

  public val icon: String?

  public val color: Color

  public data class Impl(
    override val serverId: Long,
    override val eventId: Long,
    override val locale: String,
    override val latitude: Double,
    override val longitude: Double,
    override val title: String?,
    override val text: String?,
    override val icon: String?,
    override val color: Color
  ) : GlobalMapPin2

  /**
   * The color column goes through a ColumnAdapter to Long. ColumnAdapters.globalMapPinAdapter
   * passes the ARGB ColorAdapter here.
   */
  public class GlobalMapPinAdapter(
    public val colorAdapter: ColumnAdapter<Color, Long>
  )
}
