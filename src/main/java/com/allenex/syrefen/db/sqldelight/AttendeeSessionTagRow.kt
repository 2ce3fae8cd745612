/*
 * One tag shown with a session: its name and its color.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color

public interface AttendeeSessionTagRow {
  public val name: String

  public val color: Color

  public data class Impl(
    override val name: String,
    override val color: Color
  ) : AttendeeSessionTagRow
}
