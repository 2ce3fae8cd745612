/*
 * Binds the event id, location id and locale to slots 2, 3 and 4, with the group ids filling
 * consecutive slots starting at 5.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleAdvertisementForLocationBindArguments(
  private val location: ScheduleQueriesImpl.ScheduleAdvertisementForLocation
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    location.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // With groups [10, 11] the ids go to slots 5 and 6; an empty list binds no extra slots.
      statement.bindLong(4 + groupIndex, group_)
    }
    statement.bindLong(2, location.eventId)
    statement.bindLong(3, location.locationId)
    statement.bindString(4, location.locale)
  }
}
