/*
 * One speaker of a schedule session; only sessionId is never null.
 */
package com.allenex.syrefen.db.sqldelight

public data class ScheduleSpeakerRow(
  public val firstName: String?,
  public val lastName: String?,
  public val company: String?,
  public val thumbnail: String?,
  public val sessionId: Long
)
