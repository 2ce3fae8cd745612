/*
 * Links sessions to the attendees who speak at them, with a speaker order, in sessionSpeaker.
 * After each insert or delete, it notifies the eight schedule, attendee and session-detail query
 * lists that read speakers. Both methods notify the same lists.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.SessionSpeaker
import com.allenex.syrefen.db.sqldelight.SessionSpeakerQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionSpeakerQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionSpeakerQueries {
  override fun insert(sessionSpeaker: SessionSpeaker) {
    // The binds follow table column order; attendeeOrder is stored unchecked, and a row clashing
    // on a unique key is replaced.
    driver.execute(1743802701, """INSERT OR REPLACE INTO sessionSpeaker VALUES (?, ?, ?, ?)""", 4) {
      bindLong(1, sessionSpeaker.eventId)
      bindLong(2, sessionSpeaker.sessionId)
      bindLong(3, sessionSpeaker.attendeeId)
      bindLong(4, sessionSpeaker.attendeeOrder)
    }
    // In a transaction this is recorded once under its key and runs at commit, so bulk inserts
    // refresh each query once.
    notifyQueries(1743802701) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleSpeakerQueries +
        database.attendeeDetailsQueries.attendeeSession + database.sessionDetailsQueries.speakerQueries
    }
  }

  override fun deleteAll(eventId: Long) {
    // Deletes the speaker links of all sessions in the event.
    driver.execute(1063019964, """DELETE FROM sessionSpeaker WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1063019964) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleSpeakerQueries +
        database.attendeeDetailsQueries.attendeeSession + database.sessionDetailsQueries.speakerQueries
    }
  }
}
