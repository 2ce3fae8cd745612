/*
 * Stores one global map row per event, holding a nullable type, and exposes it as an observable
 * query. Save and deleteAll write through the driver and then notify globalMapQueries, so a live
 * globalMap query re-runs.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.GlobalMap2
import com.allenex.syrefen.db.sqldelight.GlobalMapQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class GlobalMapQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), GlobalMapQueries {
  internal val globalMapQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is read as eventId and column 1 as type, relying on the table's column order because
   * the query selects *.
   */
  override fun <T : Any> globalMap(eventId: Long, mapper: (eventId: Long, type: String?) -> T):
      Query<T> = GlobalMap(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)
    )
  }

  override fun save(globalMap: GlobalMap2) {
    // INSERT OR REPLACE overwrites an existing row that clashes on a unique key instead of
    // failing.
    driver.execute(1677233020, """INSERT OR REPLACE INTO globalMap VALUES (?, ?)""", 2) {
          bindLong(1, globalMap.eventId)
          bindString(2, globalMap.type)
        }
    notifyQueries(1677233020, {database.globalMapQueries.globalMapQueries})
  }

  override fun deleteAll(eventId: Long) {
    driver.execute(1096070487, """DELETE FROM globalMap WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1096070487, {database.globalMapQueries.globalMapQueries})
  }

  private inner class GlobalMap<out T : Any>(
    @JvmField val eventId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(globalMapQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1842741274, """SELECT * FROM globalMap WHERE eventId = ?1""", 1) {
          bindLong(1, eventId)
        }

    override fun toString(): String = "GlobalMap.sq:globalMap"
  }
}
