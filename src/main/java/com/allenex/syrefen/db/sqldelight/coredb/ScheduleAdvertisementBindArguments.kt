/*
 * Binds a ScheduleAdvertisement's event id to slot 2 and its locale to slot 3, then each group id
 * to consecutive slots starting at 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleAdvertisementBindArguments(
  private val advertisement: ScheduleQueriesImpl.ScheduleAdvertisement
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    advertisement.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // Slots start at 4 because the counter is raised first; three groups occupy slots 4, 5 and
      // 6.
      statement.bindLong(3 + groupIndex, group_)
    }
    statement.bindLong(2, advertisement.eventId)
    statement.bindString(3, advertisement.locale)
  }
}
