/*
 * Reads and writes rows of the location table through an SqlDriver and exposes the reads as
 * observable queries. Each read method wraps its SQL in an inner Query subclass that registers in
 * one of three listener lists and re-runs its statement when notified; the mapper turns each
 * cursor row into the caller's type by column position. Each write runs one statement and then
 * calls notifyQueries with listener lists gathered from many query classes on the shared database,
 * so every query that reads location data re-executes. Because reads use SELECT *, cursor indexes
 * must follow the table's column order.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.LocationQueries
import com.allenex.syrefen.db.sqldelight.LocationRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class LocationQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), LocationQueries {
  /**
   * Listener list for search queries; copy-on-write, so notification iterates a snapshot while
   * queries register or unregister.
   */
  internal val searchQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val locationQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val locationsCountQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * COUNT(*) always yields exactly one non-null row, so the !! holds even when no location
   * matches, giving 0.
   */
  override fun locationsCount(eventId: Long, locale: String): Query<Long> = LocationsCount(eventId, locale){ cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Columns 0 to 5 are read as non-null, while mapId, pinId and pinType may be null; pinType is
   * narrowed from Long to Int before reaching the mapper.
   */
  override fun <T : Any> search(
    eventId: Long,
    locale: String,
    query: String,
    mapper: (
      id: String,
      serverId: Long,
      eventId: Long,
      contentLocale: String,
      name: String,
      position: Long,
      mapId: Long?,
      pinId: Long?,
      pinType: Int?
    ) -> T
  ): Query<T> = Search(eventId, locale, query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)?.toInt()
    )
  }

  /**
   * Uses the same column mapping as search but filters by serverId and locale instead of event and
   * name.
   */
  override fun <T : Any> location(
    serverId: Long,
    locale: String,
    mapper: (
      id: String,
      serverId: Long,
      eventId: Long,
      contentLocale: String,
      name: String,
      position: Long,
      mapId: Long?,
      pinId: Long?,
      pinType: Int?
    ) -> T
  ): Query<T> = Location(serverId, locale) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)?.toInt()
    )
  }

  /**
   * Removes every location for one event in one locale, then notifies all dependent queries.
   */
  override fun deleteAll(eventId: Long, locale: String) {
    driver.execute(1619453963, """DELETE FROM location WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    // The lambda is only evaluated when notifying, and the combined list includes this class's own
    // three lists plus those of other query classes that read locations.
    notifyQueries(1619453963, { database.indoorMapPinQueries.pinsQueries +
        database.globalMapPinQueries.globalPinsQueries +
        database.globalMapPinQueries.globalPinQueries +
        database.attendeeDetailsQueries.attendeeSessionLocations +
        database.sessionDetailsQueries.locationQueries +
        database.locationQueries.searchQueries +
        database.locationQueries.locationQueries +
        database.locationQueries.locationsCountQueries +
        database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries })
  }

  /**
   * Keeps only the locations whose serverId is in ids, within the given event and locale.
   */
  override fun deleteAllExcept(
    eventId: Long,
    locale: String,
    ids: Collection<Long>
  ) {
    // Placeholders start at 3 because ?1 and ?2 are taken; for ids {10, 20} this yields (?3, ?4)
    // and a parameter count of 4.
    val idsIndexes = createArguments(count = ids.size, offset = 3)
    driver.execute(null, """
    |DELETE FROM location
    |WHERE eventId = ?1
    |AND contentLocale = ?2
    |AND serverId NOT IN $idsIndexes
    """.trimMargin(), ids.size + 2) {
      this.bindLong(1, eventId)
      this.bindString(2, locale)
      // Binding follows the collection's iteration order, so each id lands on the placeholder
      // createArguments produced for its position.
      var idsIndex = 3
      ids.forEach { _id ->
          this.bindLong(idsIndex, _id)
          idsIndex++
        }
    }
    notifyQueries(-869964540, { database.indoorMapPinQueries.pinsQueries +
        database.globalMapPinQueries.globalPinsQueries +
        database.globalMapPinQueries.globalPinQueries +
        database.attendeeDetailsQueries.attendeeSessionLocations +
        database.sessionDetailsQueries.locationQueries +
        database.locationQueries.searchQueries +
        database.locationQueries.locationQueries +
        database.locationQueries.locationsCountQueries +
        database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries })
  }

  /**
   * INSERT OR REPLACE overwrites a row that conflicts on the table's uniqueness constraints, so
   * saving the same record twice leaves one row.
   */
  override fun save(location: LocationRecord) {
    // VALUES is positional, so the binding order must match the table's column order, which is the
    // same order the mappers read.
    driver.execute(-2034862008, """INSERT OR REPLACE INTO location VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""", 9) {
      bindString(1, location.id)
      bindLong(2, location.serverId)
      bindLong(3, location.eventId)
      bindString(4, location.contentLocale)
      bindString(5, location.name)
      bindLong(6, location.position)
      bindLong(7, location.mapId)
      bindLong(8, location.pinId)
      // pinType is held as Int in the record but stored as a 64-bit integer; the mappers narrow it
      // back with toInt.
      bindLong(9, location.pinType?.toLong())
    }
    notifyQueries(-2034862008, { database.indoorMapPinQueries.pinsQueries +
        database.globalMapPinQueries.globalPinsQueries +
        database.globalMapPinQueries.globalPinQueries +
        database.attendeeDetailsQueries.attendeeSessionLocations +
        database.sessionDetailsQueries.locationQueries +
        database.locationQueries.searchQueries +
        database.locationQueries.locationQueries +
        database.locationQueries.locationsCountQueries +
        database.scheduleQueries.scheduleLocationQueries +
        database.scheduleQueries.scheduleLocationCountQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries })
  }

  /**
   * Matches names containing the query text anywhere; '%%' behaves like a single '%', and any % or
   * _ inside the query itself still acts as a wildcard.
   */
  private inner class Search<out T : Any>(
    public val eventId: Long,
    public val locale: String,
    public val query: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(searchQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1289185869, """SELECT * FROM location
  |WHERE eventId = ?1
  |AND contentLocale = ?2
  |AND name LIKE ('%%' || ?3 || '%%')""".trimMargin(), 3) {
      bindLong(1, eventId)
      bindString(2, locale)
      bindString(3, query)
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "Location.sq:search"
  }

  /**
   * Looks up a location by its serverId within one locale; every row matching both values is
   * returned.
   */
  private inner class Location<out T : Any>(
    public val serverId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(locationQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-944637696, """SELECT * FROM location
    |WHERE serverId = ?1
    |AND contentLocale = ?2""".trimMargin(), 2) {
      bindLong(1, serverId)
      bindString(2, locale)
    }

    override fun toString(): String = "Location.sq:location"
  }

  /**
   * Counts only locations of the event and locale that are referenced by at least one
   * sessionLocation or advertisementLocation row.
   */
  private inner class LocationsCount<out T : Any>(
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(locationsCountQueries, mapper) {
    /**
     * A location referenced by both a session and an advertisement is counted once, since the OR
     * is tested per location row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(917825884, """SELECT COUNT(*) FROM location
    |WHERE location.eventId = ?1
    |AND contentLocale = ?2
    |AND (
    |    location.serverId IN (SELECT sessionLocation.locationId FROM sessionLocation)
    |    OR
    |    location.serverId IN (SELECT advertisementLocation.locationId FROM advertisementLocation)
    |)""".trimMargin(), 2) {
      // Both parameters are bound by number, matching ?1 and ?2 in the statement.
      bindLong(1, eventId)
      bindString(2, locale)
    }

    override fun toString(): String = "Location.sq:locationsCount"
  }
}
