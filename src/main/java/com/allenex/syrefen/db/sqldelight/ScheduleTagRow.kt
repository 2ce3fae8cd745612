/*
 * One tag of a schedule session, with its colour and schedule visibility.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color

public data class ScheduleTagRow(
  public val name: String,
  public val color: Color,
  public val visibility: TagVisibility,
  public val sessionId: Long
)
