/*
 * Binds the event id, device id and encoded favorite type to slots 1 to 3, the location id to slot
 * 5 and the locale to slot 6, then the group ids from slot 7 onward.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleSessionForLocationBindArguments(
  private val location: ScheduleQueriesImpl.ScheduleSessionForLocation
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, location.eventId)
    statement.bindString(2, location.deviceId)
    statement.bindString(3, location.queries.database.favoriteAdapter.favoriteTypeAdapter.encode(location.favoriteType))
    var index = 0
    location.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // An offset of 6 keeps the groups after the locale slot, so groups [2, 5] bind to slots 7
      // and 8.
      statement.bindLong(6 + groupIndex, group_)
    }
    statement.bindLong(5, location.locationId)
    statement.bindString(6, location.locale)
  }
}
