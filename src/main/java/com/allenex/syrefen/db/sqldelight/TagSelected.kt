/*
 * Marks one tag of an event as selected, by its tag id.
 */
package com.allenex.syrefen.db.sqldelight

public interface TagSelected {
  public val tagId: Long

  public val eventId: Long

  public data class Impl(
    override val tagId: Long,
    override val eventId: Long
  ) : TagSelected
}
