/*
 * Binds a ScheduleTag's event id, locale and excluded tag id to slots 2, 3 and 4, then its group
 * ids to consecutive slots from 5.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleTagBindArguments(
  private val tag: ScheduleQueriesImpl.ScheduleTag
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    tag.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // Group slots begin one past the excluded tag id slot, so three groups fill slots 5, 6 and
      // 7.
      statement.bindLong(4 + groupIndex, group_)
    }
    statement.bindLong(2, tag.eventId)
    statement.bindString(3, tag.locale)
    statement.bindLong(4, tag.excludedTagId)
  }
}
