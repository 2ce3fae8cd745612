/*
 * Saves and reads the public id string stored for each event id in the eventPublicId table.
 * eventPublicId returns an EventPublicId query that registers in queries. Save writes with INSERT
 * OR REPLACE and then notifies that list, so its listeners re-run.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.EventPublicIdQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class EventPublicIdQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), EventPublicIdQueries {
  val queries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Only the eventPublicId column is selected, so index 0 is the public id; the !! throws if the
   * stored value is null.
   */
  override fun eventPublicId(eventId: Long): Query<String> = EventPublicId(eventId) { cursor ->
    cursor.getString(0)!!
  }

  override fun save(eventPublicId: com.allenex.syrefen.db.sqldelight.EventPublicId) {
    driver.execute(1188317665, "INSERT OR REPLACE INTO eventPublicId VALUES (?, ?)", 2) {
      bindLong(1, eventPublicId.eventId)
      bindString(2, eventPublicId.eventPublicId)
    }
    notifyQueries(1188317665, { database.eventPublicIdQueries.queries })
  }

  private inner class EventPublicId<out T : Any>(
    val eventId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    /**
     * ?1 is the numbered parameter filled by bindLong at index 1 below.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1757476294, """
    |SELECT eventPublicId FROM eventPublicId
    |WHERE eventId = ?1
    """.trimMargin(), 1) {
      bindLong(1, eventId)
    }

    override fun toString(): String = "EventPublicId.sq:eventPublicId"
  }
}
