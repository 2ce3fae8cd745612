/*
 * Describes one stored tag of an event and locale, with a color and a schedule visibility.
 * TagModelImpl carries the values, and TagAdapter holds the adapters that store the color as a
 * Long and the visibility as a String.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter

public interface Tag2 {
  public val id: String

  public val eventId: Long

  public val serverId: Long

  public val locale: String

  public val name: String

  public val color: Color

  public val visibility: TagVisibility

  public data class TagModelImpl(
    override val id: String,
    override val eventId: Long,
    override val serverId: Long,
    override val locale: String,
    override val name: String,
    override val color: Color,
    override val visibility: TagVisibility
  ) : Tag2

  public class TagAdapter(
    public val colorAdapter: ColumnAdapter<Color, Long>,
    public val visibilityAdapter: ColumnAdapter<TagVisibility, String>
  )
}
