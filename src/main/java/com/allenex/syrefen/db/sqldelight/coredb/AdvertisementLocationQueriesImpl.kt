/*
 * Writes and reads the advertisementLocation table. insert and deleteAll each run one statement
 * and then notify dependent queries, including this class's own queries list.
 * scheduleAdvertisementLocation returns a Query that builds its SQL on each execute, with an IN
 * list sized to the given groups, and maps each row through the caller's mapper. Its Query base
 * gets the queries list, which is what ties later writes to re-running it.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.AdvertisementLocationQueries
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationRelation
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class AdvertisementLocationQueriesImpl(private val database: CoreDatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), AdvertisementLocationQueries {
  /**
   * Each ScheduleAdvertisementLocation hands this list to its Query base, and the writes here and
   * in the advertisementGroup queries notify it.
   */
  val queries: MutableList<Query<*>> = copyOnWriteList()
  /**
   * Cursor indexes 0 to 3 follow the SELECT column order, and each !! throws if that column is
   * null.
   */
  override fun <T : Any> scheduleAdvertisementLocation(groups: Collection<Long>, eventId: Long, locale: String, mapper: (serverId: Long, name: String, position: Long, advertisementId: Long) -> T): Query<T> = ScheduleAdvertisementLocation(groups, eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }
  override fun insert(advertisementLocation: AdvertisementLocationRelation) {
    driver.execute(816844249, """INSERT OR REPLACE INTO advertisementLocation VALUES (?, ?, ?, ?)""", 4) {
      bindLong(1, advertisementLocation.eventId)
      bindLong(2, advertisementLocation.advertisementId)
      bindLong(3, advertisementLocation.locationId)
      bindLong(4, advertisementLocation.locationOrder)
    }
    // Unlike the advertisementGroup writes, this also notifies the location count and
    // attendeeSessionLocations queries.
    notifyQueries(816844249, { database.scheduleQueries.scheduleAdvertisementQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries +
        database.locationQueries.locationsCountQueries +
        database.attendeeDetailsQueries.attendeeSessionLocations })
  }

  override fun deleteAll(eventId: Long) {
    // Uses the same join filter as the group delete: rows are chosen by advertisement.eventId.
    driver.execute(-651855658, """
    |DELETE FROM advertisementLocation
    |WHERE advertisementLocation.advertisementId IN (
    |    SELECT advertisementLocation.advertisementId FROM advertisementLocation
    |    JOIN advertisement
    |    ON advertisement.serverId = advertisementLocation.advertisementId
    |    WHERE advertisement.eventId = ?1)
    """.trimMargin(), 1) {
      bindLong(1, eventId)
    }
    notifyQueries(-651855658, { database.scheduleQueries.scheduleAdvertisementQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries +
        database.locationQueries.locationsCountQueries +
        database.attendeeDetailsQueries.attendeeSessionLocations })
  }

  /**
   * Declared inner so it can use the outer driver and queries list.
   */
  private inner class ScheduleAdvertisementLocation<out T : Any>(val groups: Collection<Long>,
                                                                 val eventId: Long,
                                                                 val locale: String, mapper: (SqlCursor) -> T) : Query<T>(queries, mapper) {
    override fun execute(): SqlCursor {
      // Placeholders start at ?4, so with two groups the list is (?4, ?5), which leaves ?2 and ?3
      // for eventId and locale.
      val groupsIndexes = createArguments(groups.size, 4)
      // The null identifier keeps the statement from being cached, since its text changes with the
      // group count. The parameter count is groups.size + 2, and ?1 is never used. DISTINCT drops
      // repeated rows, and rows come out with the highest locationOrder first.
      return driver.executeQuery(null, """
      |SELECT DISTINCT
      |  location.serverId,
      |  location.name,
      |  location.position,
      |  advertisementLocation.advertisementId
      |FROM location
      |JOIN advertisementLocation
      |  ON advertisementLocation.locationId = location.serverId
      |JOIN advertisementGroup
      |  ON advertisementGroup.advertisementId = advertisementLocation.advertisementId
      |  AND advertisementGroup.groupId IN $groupsIndexes
      |WHERE location.eventId = ?2
      |AND location.contentLocale = ?3
      |ORDER BY advertisementLocation.locationOrder DESC
      """.trimMargin(), groups.size + 2) {
        // group ids are bound from index 4 on, after ?2 and ?3
        groups.forEachIndexed { index, value ->
        bindLong(1 + index + 3, value)
      }
        bindLong(2, eventId)
        bindString(3, locale)
      }
    }

    override fun toString(): String = "AdvertisementLocation.sq:scheduleAdvertisementLocation"
  }
}
