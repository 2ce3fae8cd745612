/*
 * Binds a ScheduleSessionForTags. The event id, device id and encoded favorite type go to slots 1
 * to 3, the two encoded styles to slots 6 and 7, and the locale to slot 8. Group ids and then tag
 * ids follow after slot 8.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ScheduleSessionForTagsBindArguments(
  private val tags: ScheduleQueriesImpl.ScheduleSessionForTags
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, tags.eventId)
    statement.bindString(2, tags.deviceId)
    statement.bindString(3, tags.queries.database.favoriteAdapter.favoriteTypeAdapter.encode(tags.favoriteType))
    var index = 0
    tags.groups.forEach { group_ ->
      index++
      val groupIndex = index
      statement.bindLong(8 + groupIndex, group_)
    }
    var index_ = 0
    tags.tagIds.forEach { tagId_ ->
      index_++
      val innerIndex = index_
      // Tag ids start after the last group; with groups [1, 2] in slots 9 and 10, tags [5] goes to
      // slot 11.
      statement.bindLong(8 + tags.groups.size + innerIndex, tagId_)
    }
    // styleEvent and styleFiller both pass through the session style adapter, so each is bound as
    // an encoded string.
    statement.bindString(6, tags.queries.database.sessionAdapter.styleAdapter.encode(tags.styleEvent))
    statement.bindString(7, tags.queries.database.sessionAdapter.styleAdapter.encode(tags.styleFiller))
    statement.bindString(8, tags.locale)
  }
}
