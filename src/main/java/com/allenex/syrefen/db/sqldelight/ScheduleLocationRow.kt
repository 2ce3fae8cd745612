/*
 * Pairs a location's id, name and sort position with one session id.
 */
package com.allenex.syrefen.db.sqldelight

public data class ScheduleLocationRow(
  public val serverId: Long,
  public val name: String,
  public val position: Long,
  public val sessionId: Long
)
