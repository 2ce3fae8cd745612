/*
 * Stores and reads indoor map rows in the indoorMap table, scoped by event id and content locale.
 * save and deleteAll write through the SqlDriver and then notify every Query registered in
 * queries, so live IndoorMaps queries re-run and re-map their results; indoorMaps builds such a
 * query.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.IndoorMap2
import com.allenex.syrefen.db.sqldelight.IndoorMapQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class IndoorMapQueriesImpl(private val database: CoreDatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), IndoorMapQueries {
  /**
   * Copy-on-write, so listeners can be added or removed while a notification is iterating the
   * list.
   */
  val queries: MutableList<Query<*>> = copyOnWriteList()

  override fun save(indoorMap: IndoorMap2) {
    // No column list is given, so the five bindings must follow the table's column order; a row
    // that conflicts on a unique key is replaced, not duplicated.
    driver.execute(-1650857268, """
    |INSERT OR REPLACE INTO indoorMap VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
      bindLong(1, indoorMap.serverId)
      bindLong(2, indoorMap.eventId)
      bindString(3, indoorMap.contentLocale)
      bindLong(4, indoorMap.mapId)
      bindString(5, indoorMap.name)
    }
    notifyQueries(-1650857268) { database.indoorMapQueries.queries }
  }

  override fun <T : Any> indoorMaps(eventId: Long, locale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, mapId: Long, name: String?) -> T): Query<T> {
    // Columns are read by position in SELECT * order; the first four must be non-null or the !!
    // throws, while name may be null.
    return IndoorMaps(eventId, locale) { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getLong(1)!!,
        cursor.getString(2)!!,
        cursor.getLong(3)!!,
        cursor.getString(4)
      )
    }
  }

  override fun deleteAll(eventId: Long, locale: String) {
    driver.execute(-1992660985, """DELETE FROM indoorMap WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(-1992660985) { database.indoorMapQueries.queries }
  }

  private inner class IndoorMaps<out T : Any>(
    val eventId: Long,
    val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    /**
     * Runs again on each notification, using the eventId and locale captured when the query was
     * built.
     */
    override fun execute() = driver.executeQuery(1678959001, """SELECT * FROM indoorMap WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }

    override fun toString() = "IndoorMap.sq:indoorMaps"
  }
}
