/*
 * Binds a ScheduleSessionForQuery. The event id, device id and encoded favorite type go in slots 1
 * to 3, the locale in slot 5 and the search text in slot 6. Three lists follow in order, groups,
 * locations and speaker ids, each starting right after the previous one.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleSessionForQueryBindArguments(
  private val query: ScheduleQueriesImpl.ScheduleSessionForQuery
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, query.eventId)
    statement.bindString(2, query.deviceId)
    statement.bindString(3, query.queries.database.favoriteAdapter.favoriteTypeAdapter.encode(query.favoriteType))
    var index = 0
    query.groups.forEach { group_ ->
      index++
      val groupIndex = index
      // Groups begin at slot 7, just past the search text.
      statement.bindLong(6 + groupIndex, group_)
    }
    statement.bindString(5, query.locale)
    statement.bindString(6, query.query)
    var index_ = 0
    query.locations.forEach { location_ ->
      index_++
      val innerIndex = index_
      // The extra 1 accounts for the search text slot; with two groups, locations start at slot 9.
      statement.bindLong(5 + query.groups.size + 1 + innerIndex, location_)
    }
    var index__ = 0
    query.speakerIds.forEach { speakerId_ ->
      index__++
      val innerIndex_ = index__
      // Speaker ids follow both lists, so two groups and one location put the first speaker at
      // slot 10.
      statement.bindLong(5 + query.groups.size + 1 + query.locations.size + innerIndex_, speakerId_)
    }
  }
}
