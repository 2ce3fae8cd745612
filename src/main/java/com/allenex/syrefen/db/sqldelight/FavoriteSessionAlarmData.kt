/*
 * A row with a session title, its start as both startDate and startDateUtc, and the event, content
 * locale and entity id it comes from.
 */
package com.allenex.syrefen.db.sqldelight

import java.util.Date

public interface FavoriteSessionAlarmData {
  public val title: String

  public val startDate: Date

  public val startDateUtc: Date

  public val contentLocale: String

  public val eventId: Long

  public val entityId: Long

  public data class Impl(
    override val title: String,
    override val startDate: Date,
    override val startDateUtc: Date,
    override val contentLocale: String,
    override val eventId: Long,
    override val entityId: Long
  ) : FavoriteSessionAlarmData
}
