/*
 * Reads, inserts and deletes rows of the contentVersion table, which pairs an event id and locale
 * with a content date, through a SqlDriver. The version method wraps a select in a Version query
 * that registers in the queries list. Insert and delete run their statements and then pass that
 * list to notifyQueries, so listeners of live version queries re-run. Dates are stored as longs
 * and go through the database's contentDate adapter when written and when read.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.ContentVersion
import com.allenex.syrefen.db.sqldelight.ContentVersionQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date

internal class ContentVersionQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ContentVersionQueries {
  /**
   * Holds the live queries that listen for changes; the copy-on-write list lets queries be added
   * or removed while a notification is iterating over it.
   */
  val queries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads columns by position: 0 is the event id, 1 the locale and 2 the encoded date, and each !!
   * throws if that column is null.
   */
  override fun <T : Any> version(
    eventId: Long,
    locale: String,
    mapper: (eventId: Long, contentLocale: String, contentDate: Date) -> T
  ): Query<T> = Version(eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.contentVersionAdapter.contentDateAdapter.decode(cursor.getLong(2)!!)
    )
  }

  override fun insert(contentVersion: ContentVersion) {
    driver.execute(-570515794, "INSERT OR REPLACE INTO contentVersion VALUES (?, ?, ?)", 3) {
      bindLong(1, contentVersion.eventId)
      bindString(2, contentVersion.contentLocale)
      bindLong(3,
          database.contentVersionAdapter.contentDateAdapter.encode(contentVersion.contentDate))
    }
    notifyQueries(-570515794, { database.contentVersionQueries.queries })
  }

  /**
   * If no row matches the pair, nothing is deleted, but listeners are still notified.
   */
  override fun delete(eventId: Long, locale: String) {
    driver.execute(-722181728, """
    |DELETE FROM contentVersion
    |WHERE contentVersion.eventId = ?1
    |AND contentVersion.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(-722181728, { database.contentVersionQueries.queries })
  }

  private inner class Version<out T : Any>(
    val eventId: Long,
    val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-2111651965, """
    |SELECT contentVersion.* FROM contentVersion
    |WHERE contentVersion.eventId = ?1
    |AND contentVersion.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }

    override fun toString(): String = "ContentVersion.sq:version"
  }
}
