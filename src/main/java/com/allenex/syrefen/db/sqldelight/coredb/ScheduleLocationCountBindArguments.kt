/*
 * Binds a ScheduleLocationCount's event id to slot 2, its locale to slot 3 and its group ids to
 * consecutive slots starting at 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleLocationCountBindArguments(
  private val count: ScheduleQueriesImpl.ScheduleLocationCount
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    count.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // Positions are 1-based through the pre-incremented counter, so a single group binds only
      // slot 4.
      statement.bindLong(3 + groupIndex, group_)
    }
    statement.bindLong(2, count.eventId)
    statement.bindString(3, count.locale)
  }
}
