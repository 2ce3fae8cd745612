/*
 * Reads the event's session days, the first start times of a day, and the data for favorite
 * session alarms. It also writes sessions and deletes them for an event and locale.
 * deleteAllExcept takes the server ids to keep, so a caller can prune without clearing everything
 * first.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Date

public interface SessionQueries : Transacter {
  public fun days(eventId: Long, locale: String): Query<Date>

  public fun favoriteSessionAlarm(deviceId: String, favoriteTypeSession: FavoriteType, sessionStyleReport: SessionStyle, sessionStyleEvent: SessionStyle): Query<FavoriteSessionAlarmData>

  public fun firstSessionOfDayStartDateUtc(eventId: Long, locale: String, day: Date): Query<Date>

  public fun firstReportOfDayStartDateUtc(eventId: Long, locale: String, day: Date, sessionReportStyle: SessionStyle): Query<Date>

  public fun insert(session: Session2)

  public fun deleteAll(eventId: Long, locale: String)

  public fun deleteAllExcept(eventId: Long, locale: String, sessionsToKeep: Collection<Long>)
}
