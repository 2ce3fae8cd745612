/*
 * Binds a ScheduleLocation's event id and locale to slots 2 and 3, then each group id to
 * consecutive slots beginning at 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleLocationBindArguments(
  private val location: ScheduleQueriesImpl.ScheduleLocation
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    location.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // Each group gets slot 3 plus its 1-based position, so the first group is bound at slot 4.
      statement.bindLong(3 + groupIndex, group_)
    }
    statement.bindLong(2, location.eventId)
    statement.bindString(3, location.locale)
  }
}
