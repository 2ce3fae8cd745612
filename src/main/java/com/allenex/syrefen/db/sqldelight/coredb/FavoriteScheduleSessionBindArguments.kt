/*
 * Fills a prepared statement from one FavoriteScheduleSession when invoked. The scalar fields go
 * to fixed slots 2 to 5. The group ids and then the encoded styles fill consecutive slots after
 * slot 5.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class FavoriteScheduleSessionBindArguments(
  private val session: ScheduleQueriesImpl.FavoriteScheduleSession
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    var index = 0
    session.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // The counter is raised before use, so the first group gets slot 6; groups [7, 9] land in
      // slots 6 and 7.
      statement.bindLong(5 + groupIndex, group_)
    }
    statement.bindString(2, session.deviceId)
    statement.bindLong(3, session.eventId)
    statement.bindString(4, session.queries.database.favoriteAdapter.favoriteTypeAdapter.encode(session.favoriteType))
    statement.bindString(5, session.locale)
    var index_ = 0
    session.styles.forEach { style_ ->
      index_++
      val innerIndex = index_
      // Styles are offset by the group count so they follow the last group; with two groups, a
      // single style is encoded and bound at slot 8.
      statement.bindString(5 + session.groups.size + innerIndex, session.queries.database.sessionAdapter.styleAdapter.encode(style_))
    }
  }
}
