/*
 * Stores which group each session belongs to within an event, in sessionGroup. After every insert
 * or delete, it marks as changed the schedule and attendee-details queries that read this table.
 * Both methods notify the same twelve query lists, so a new query that reads sessionGroup must be
 * added to both blocks.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.SessionGroup
import com.allenex.syrefen.db.sqldelight.SessionGroupQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionGroupQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionGroupQueries {
  override fun insert(sessionGroup: SessionGroup) {
    // Binds eventId, sessionId and groupId in table column order; a row clashing on a unique key
    // replaces the old one.
    driver.execute(-1517071159, """INSERT OR REPLACE INTO sessionGroup VALUES (?, ?, ?)""", 3) {
      bindLong(1, sessionGroup.eventId)
      bindLong(2, sessionGroup.sessionId)
      bindLong(3, sessionGroup.groupId)
    }
    // The lambda builds the list only when notifications run. Inside a transaction, notifyQueries
    // keeps one entry per key and runs it at commit, so many inserts in one transaction refresh
    // each query once.
    notifyQueries(-1517071159) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleSpeakerQueries +
        database.scheduleQueries.scheduleTagQueries + database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries + database.attendeeDetailsQueries.attendeeSession +
        database.attendeeDetailsQueries.attendeeSessionTag + database.attendeeDetailsQueries.attendeeSessionLocations
    }
  }

  override fun deleteAll(eventId: Long) {
    // Drops every group link of the event at once, whatever the session.
    driver.execute(1890325125, """DELETE FROM sessionGroup WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1890325125) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleSpeakerQueries +
        database.scheduleQueries.scheduleTagQueries + database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries + database.attendeeDetailsQueries.attendeeSession +
        database.attendeeDetailsQueries.attendeeSessionTag + database.attendeeDetailsQueries.attendeeSessionLocations
    }
  }
}
