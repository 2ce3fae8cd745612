/*
 * Looks up and upserts the locale stored for each event in the currentLocale table. Per-event
 * queries made by currentLocale register in queries, and the all-rows query from currentLocales
 * registers in currentLocalesQueries. Upsert writes a row and then notifies both lists, so
 * listeners of either kind re-run after any change.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.CurrentLocaleQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class CurrentLocaleQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CurrentLocaleQueries {
  val queries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * This is a separate listener list for the all-rows select, so upsert must notify it as well as
   * queries.
   */
  val currentLocalesQueries: MutableList<Query<*>> = copyOnWriteList()

  override fun <T : Any> currentLocale(eventId: Long, mapper: (eventId: Long,
          eventLocale: String) -> T): Query<T> = CurrentLocale(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Runs the same per-event select, but builds CurrentLocale.Impl values instead of calling a
   * caller-supplied mapper.
   */
  override fun currentLocale(eventId: Long):
      Query<com.allenex.syrefen.db.sqldelight.CurrentLocale> =
      currentLocale(eventId) { eventId_, eventLocale ->
    com.allenex.syrefen.db.sqldelight.CurrentLocale.Impl(
      eventId_,
      eventLocale
    )
  }

  override fun <T : Any> currentLocales(mapper: (eventId: Long, eventLocale: String) -> T):
      Query<T> = Query(-283679527, currentLocalesQueries, driver, "CurrentLocale.sq",
      "currentLocales", "SELECT currentLocale.* FROM currentLocale") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun upsert(currentLocale: com.allenex.syrefen.db.sqldelight.CurrentLocale) {
    // INSERT OR REPLACE replaces a row that clashes on the table's primary or unique key instead
    // of failing, which makes this an upsert.
    driver.execute(-554067608, "INSERT OR REPLACE INTO currentLocale VALUES (?, ?)", 2) {
      bindLong(1, currentLocale.eventId)
      bindString(2, currentLocale.eventLocale)
    }
    notifyQueries(-554067608, { database.currentLocaleQueries.queries +
        database.currentLocaleQueries.currentLocalesQueries })
  }

  private inner class CurrentLocale<out T : Any>(
    val eventId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1948813606, """
    |SELECT currentLocale.* FROM currentLocale
    |WHERE currentLocale.eventId = ?1
    """.trimMargin(), 1) {
      bindLong(1, eventId)
    }

    override fun toString(): String = "CurrentLocale.sq:currentLocale"
  }
}
