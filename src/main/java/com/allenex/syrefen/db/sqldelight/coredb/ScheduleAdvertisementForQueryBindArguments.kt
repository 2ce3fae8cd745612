/*
 * Binds the event id, locale and search text to slots 2 to 4. Group ids then fill slots from 5
 * onward, and location ids follow directly after the groups.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleAdvertisementForQueryBindArguments(
  private val query: ScheduleQueriesImpl.ScheduleAdvertisementForQuery
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    query.groups.forEach { group_ ->
      index++
      val groupIndex = index
      statement.bindLong(4 + groupIndex, group_)
    }
    statement.bindLong(2, query.eventId)
    statement.bindString(3, query.locale)
    statement.bindString(4, query.query)
    var index_ = 0
    query.locations.forEach { location_ ->
      index_++
      val innerIndex = index_
      // Offsetting by the group count keeps locations from overlapping groups: two groups take
      // slots 5 and 6, so locations [3, 8] land in slots 7 and 8.
      statement.bindLong(4 + query.groups.size + innerIndex, location_)
    }
  }
}
