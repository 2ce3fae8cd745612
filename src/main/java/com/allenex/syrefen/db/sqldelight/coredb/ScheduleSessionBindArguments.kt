/*
 * Binds a ScheduleSession's event id, device id, encoded favorite type and locale to slots 1, 2, 3
 * and 5. Its group ids go in consecutive slots after slot 5.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleSessionBindArguments(
  private val session: ScheduleQueriesImpl.ScheduleSession
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, session.eventId)
    statement.bindString(2, session.deviceId)
    // The favorite type is turned into a string through the database's favorite adapter before
    // binding.
    statement.bindString(3, session.queries.database.favoriteAdapter.favoriteTypeAdapter.encode(session.favoriteType))
    var index = 0
    session.groupIds.forEach { groupId_ ->
      index++
      val groupIdIndex = index
      // Group ids start at slot 6, one past the locale; groupIds [4, 5, 6] go to slots 6, 7 and 8.
      statement.bindLong(5 + groupIdIndex, groupId_)
    }
    statement.bindString(5, session.locale)
  }
}
