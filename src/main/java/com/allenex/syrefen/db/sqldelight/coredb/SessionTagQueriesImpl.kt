/*
 * Links sessions to tags, with a tag order, in sessionTag. After each write, it notifies the
 * schedule, attendee and session-detail queries that read tags. insert and deleteAll change rows
 * by event. deleteOrphans removes links whose tag has no row for the event and locale, and it
 * notifies the same eight lists.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.SessionTag
import com.allenex.syrefen.db.sqldelight.SessionTagQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionTagQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionTagQueries {
  override fun insert(sessionTag: SessionTag) {
    // Binds eventId, sessionId, tagId and tagOrder in table column order; a row clashing on a
    // unique key is overwritten.
    driver.execute(37269421, """INSERT OR REPLACE INTO sessionTag VALUES (?, ?, ?, ?)""", 4) {
      bindLong(1, sessionTag.eventId)
      bindLong(2, sessionTag.sessionId)
      bindLong(3, sessionTag.tagId)
      bindLong(4, sessionTag.tagOrder)
    }
    notifyQueries(37269421) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleTagQueries +
        database.attendeeDetailsQueries.attendeeSessionTag + database.sessionDetailsQueries.tagQueries
    }
  }

  override fun deleteAll(eventId: Long) {
    // Removes every tag link of the event, whatever the locale.
    driver.execute(-1992412216, """DELETE FROM sessionTag WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(-1992412216) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleTagQueries +
        database.attendeeDetailsQueries.attendeeSessionTag + database.sessionDetailsQueries.tagQueries
    }
  }

  /**
   * Deletes the event's relations to tags that are not stored for the locale.
   */
  override fun deleteOrphans(eventId: Long, locale: String) {
    // A row survives only if tag holds a row with that serverId for the same event and locale. For
    // example, with tags 1 and 2 stored, links to tags 1 and 3 leave only tag 1. If no tags are
    // stored for the locale, every link of the event is deleted. ?1 appears twice and is bound
    // once; the null identifier means the driver keeps no cached statement.
    driver.execute(null, """DELETE FROM sessionTag WHERE eventId = ?1 AND tagId NOT IN (SELECT serverId FROM tag WHERE eventId = ?1 AND contentLocale = ?2)""", 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    // This reuses deleteAll's key and list, so in one transaction the two calls add one
    // notification, which runs at commit.
    notifyQueries(-1992412216) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleTagQueries +
        database.attendeeDetailsQueries.attendeeSessionTag + database.sessionDetailsQueries.tagQueries
    }
  }
}
