/*
 * Stores the locations of each session, with their display order, in sessionLocation. After each
 * insert or delete, it notifies the schedule, attendee, session-detail and location-count queries
 * that read this table. Both methods pass the same ten query lists, so a new reader of
 * sessionLocation must be added to both.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionLocationQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionLocationQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionLocationQueries {
  override fun insert(sessionLocation: SessionLocation) {
    // locationOrder is stored as given, with no check for gaps or duplicates; INSERT OR REPLACE
    // overwrites a row that clashes on a unique key.
    driver.execute(-2105599712, """INSERT OR REPLACE INTO sessionLocation VALUES (?, ?, ?, ?)""", 4) {
      bindLong(1, sessionLocation.eventId)
      bindLong(2, sessionLocation.sessionId)
      bindLong(3, sessionLocation.locationId)
      bindLong(4, sessionLocation.locationOrder)
    }
    notifyQueries(-2105599712) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries + database.attendeeDetailsQueries.attendeeSessionLocations +
        database.sessionDetailsQueries.locationQueries + database.locationQueries.locationsCountQueries
    }
  }

  override fun deleteAll(eventId: Long) {
    // Removes all session-location links of the event, so the location counts it notifies can drop
    // to zero.
    driver.execute(989095574, """DELETE FROM sessionLocation WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(989095574) {
      database.scheduleQueries.scheduleSessionQueries + database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries + database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries + database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries + database.attendeeDetailsQueries.attendeeSessionLocations +
        database.sessionDetailsQueries.locationQueries + database.locationQueries.locationsCountQueries
    }
  }
}
