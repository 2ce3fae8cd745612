/*
 * Runs the SQL for the contentLocale table over a SqlDriver. The three read methods wrap their
 * SELECTs in Query objects, while deleteExcept and insert write rows directly. Each Query subclass
 * is tied to one of three lists, and both writes notify all three lists after executing, so
 * observers of every read are told to re-query. Reads map cursor columns by position, which relies
 * on the table's column order being eventId, contentLocale, appLocale.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.ContentLocale
import com.allenex.syrefen.db.sqldelight.ContentLocaleQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ContentLocaleQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : ContentLocaleQueries, TransacterImpl(driver) {
  /**
   * Holds the findByContentLocale queries that writes notify. A copy-on-write list lets a
   * notification iterate while queries are added or removed.
   */
  val findByContentLocaleQueries: MutableList<Query<*>> = copyOnWriteList()

  val findByAppLocaleQueries: MutableList<Query<*>> = copyOnWriteList()

  val localesQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * `contentLocale.*` yields eventId, contentLocale and appLocale; the mapper takes them as eventId,
   * appLocale and contentLocale. The `!!` throws if a stored column is null.
   */
  public override fun <T : Any> findByContentLocale(
    eventId: Long,
    contentLocale: String,
    mapper: (
      eventId: Long,
      appLocale: String,
      contentLocale: String
    ) -> T
  ): Query<T> = FindByContentLocale(eventId, contentLocale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(2)!!,
      cursor.getString(1)!!
    )
  }


  /**
   * Uses the same column positions as findByContentLocale: index 2 is passed as appLocale and
   * index 1 as contentLocale.
   */
  public override fun <T : Any> findByAppLocale(
    eventId: Long,
    appLocale: String,
    mapper: (
      eventId: Long,
      appLocale: String,
      contentLocale: String
    ) -> T
  ): Query<T> = FindByAppLocale(eventId, appLocale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(2)!!,
      cursor.getString(1)!!
    )
  }


  /**
   * Matches on eventId alone, so it returns every locale pair for the event. An event with no rows
   * gives an empty result.
   */
  public override fun <T : Any> locales(eventId: Long, mapper: (
    eventId: Long,
    appLocale: String,
    contentLocale: String
  ) -> T): Query<T> =
      Locales(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(2)!!,
      cursor.getString(1)!!
    )
  }


  /**
   * Removes every row for the event and app locale except the one whose content locale equals
   * localeToKeep. For example, with rows (1, "en", "de") and (1, "fr", "de"), calling
   * deleteExcept(1, "de", "en") deletes only the "fr" row. If no row matches localeToKeep, all
   * rows for that pair are deleted.
   */
  public override fun deleteExcept(
    eventId: Long,
    appLocale: String,
    localeToKeep: String
  ) {
    driver.execute(
      identifier = 752759581,
      sql = """
          |DELETE FROM contentLocale
          |WHERE contentLocale.eventId = ?1
          |AND contentLocale.appLocale = ?2
          |AND contentLocale.contentLocale != ?3
          """.trimMargin(),
      parameters = 3
    ) {
      bindLong(1, eventId)
      bindString(2, appLocale)
      bindString(3, localeToKeep)
    }
    // Notifies all three lists, not just the affected queries, so any observed read of this table
    // re-runs after a delete.
    notifyQueries(752759581) {
      database.contentLocaleQueries.findByContentLocaleQueries +
              database.contentLocaleQueries.findByAppLocaleQueries +
              database.contentLocaleQueries.localesQueries
    }
  }


  /**
   * INSERT OR REPLACE overwrites a row that conflicts with a table constraint instead of failing.
   */
  public override fun insert(contentLocale: ContentLocale) {
    driver.execute(
      identifier = 1075886578,
      sql = "INSERT OR REPLACE INTO contentLocale VALUES (?, ?, ?)",
      parameters = 3
    ) {
      // VALUES has no column list, so these bind positions must follow the table's column order.
      // Swapping them would store each locale in the other's column.
      bindLong(1, contentLocale.eventId)
      bindString(2, contentLocale.contentLocale)
      bindString(3, contentLocale.appLocale)
    }
    // Uses the same notification set as deleteExcept, so observers refresh after every insert.
    notifyQueries(1075886578) {
      database.contentLocaleQueries.findByContentLocaleQueries +
              database.contentLocaleQueries.findByAppLocaleQueries +
              database.contentLocaleQueries.localesQueries
    }
  }

  /**
   * Keeps its bound arguments so that execute() can re-run the same SELECT each time the query is
   * refreshed.
   */
  private inner class FindByContentLocale<out T : Any>(
    public val eventId: Long,
    public val contentLocale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(findByContentLocaleQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1449255030, """
    |SELECT contentLocale.* FROM contentLocale
    |WHERE contentLocale.eventId = ?1
    |AND contentLocale.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, contentLocale)
    }

    public override fun toString(): String = "ContentLocale.sq:findByContentLocale"
  }

  private inner class FindByAppLocale<out T : Any>(
    public val eventId: Long,
    public val appLocale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(findByAppLocaleQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1544211122, """
    |SELECT contentLocale.* FROM contentLocale
    |WHERE contentLocale.eventId = ?1
    |AND contentLocale.appLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, appLocale)
    }

    public override fun toString(): String = "ContentLocale.sq:findByAppLocale"
  }

  private inner class Locales<out T : Any>(
    public val eventId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(localesQueries, mapper) {
    /**
     * Binds only eventId; the toString label below identifies this query when it is logged.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1668984128, """
    |SELECT contentLocale.* FROM contentLocale
    |WHERE contentLocale.eventId = ?1
    """.trimMargin(), 1) {
      bindLong(1, eventId)
    }

    public override fun toString(): String = "ContentLocale.sq:locales"
  }
}
