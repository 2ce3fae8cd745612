/*
 * Reads and writes the indoorMapPin table through a SqlDriver and keeps the live Query objects
 * that watch it, so that every write can tell them to re-run. pins and pin each build a Query
 * whose execute runs the SQL and whose mapper turns each cursor row into a value. While such a
 * query has listeners, it sits in its own copy-on-write list, pinsQueries or pinQueries. save and
 * deleteAll run their statement first and then call notifyQueries with both lists plus the
 * map-info-by-pin query. Columns are read by position, so the SELECT column order and the mapper
 * indices must be changed together.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.IndoorMapPinQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class IndoorMapPinQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), IndoorMapPinQueries {
  /**
   * Holds the Pins queries that currently have listeners; a Query adds and removes itself here,
   * and the copy-on-write list lets notification walk it while listeners change.
   */
  internal val pinsQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val pinQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Every live query that reads indoorMapPin.
   */
  internal val queries: List<Query<*>>
    get() = pinsQueries + pinQueries

  /**
   * Indices 0 to 8 follow the SELECT order in Pins.execute. The values read with !! come from
   * indoorMapPin columns, while locationId at index 8 comes from the LEFT JOIN and is null when no
   * location row matches. The color is decoded by the same adapter that save uses to encode it.
   */
  override fun <T : Any> pins(
    mapId: Long,
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      mapId: Long,
      x: Long,
      y: Long,
      title: String?,
      text: String?,
      icon: String?,
      color: Color,
      locationId: Long?
    ) -> T
  ): Query<T> = Pins(mapId, eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      database.indoorMapPinAdapter.colorAdapter.decode(cursor.getLong(7)!!),
      cursor.getLong(8)
    )
  }

  /**
   * indoorMapPin.* returns columns in table order, which save binds as serverId, eventId,
   * contentLocale, mapId, x, y, title, text, icon and color. That is why index 2 is read as a
   * string and the color is at index 9.
   */
  override fun pin(serverId: Long, eventId: Long, locale: String): Query<IndoorMapPin> =
      Pin(serverId, eventId, locale) { cursor ->
    IndoorMapPin.Impl(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      database.indoorMapPinAdapter.colorAdapter.decode(cursor.getLong(9)!!)
    )
  }

  override fun save(indoorMapPin: IndoorMapPin) {
    // INSERT OR REPLACE overwrites a row that clashes on a unique key instead of failing, so
    // saving the same pin twice updates it; the ten binds must stay in table column order.
    driver.execute(-1015268347, """INSERT OR REPLACE INTO indoorMapPin VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 10) {
      bindLong(1, indoorMapPin.serverId)
      bindLong(2, indoorMapPin.eventId)
      bindString(3, indoorMapPin.contentLocale)
      bindLong(4, indoorMapPin.mapId)
      bindLong(5, indoorMapPin.x)
      bindLong(6, indoorMapPin.y)
      bindString(7, indoorMapPin.title)
      bindString(8, indoorMapPin.text)
      bindString(9, indoorMapPin.icon)
      bindLong(10, database.indoorMapPinAdapter.colorAdapter.encode(indoorMapPin.color))
    }
    // Outside a transaction the listed queries are notified at once; inside one, notifyQueries
    // records the lambda under this key and runs it on commit. Any new query reading indoorMapPin
    // must be added here to refresh.
    notifyQueries(-1015268347) { queries + database.indoorMapInfoQueries.mapInfoByPin }
  }

  override fun deleteAll(eventId: Long, locale: String) {
    // Clears the pins of every map for one event and locale; ?1 and ?2 are numbered parameters
    // filled by the binds below.
    driver.execute(1640539170, """DELETE FROM indoorMapPin WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(1640539170) { queries + database.indoorMapInfoQueries.mapInfoByPin }
  }

  /**
   * The pins drawn on one indoor map, each with the location it marks, if any.
   */
  private inner class Pins<out T : Any>(
    val mapId: Long,
    val eventId: Long,
    val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(pinsQueries, mapper) {
    /**
     * The LEFT JOIN keeps pins that have no location. It matches a location by pin id within the
     * same locale, and a pin matched by several location rows appears once per match.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1313419066, """
    |SELECT
    |indoorMapPin.serverId,
    |indoorMapPin.mapId,
    |indoorMapPin.x,
    |indoorMapPin.y,
    |indoorMapPin.title,
    |indoorMapPin.text,
    |indoorMapPin.icon,
    |indoorMapPin.color,
    |location.serverId AS locationId
    |FROM indoorMapPin
    |LEFT JOIN location
    |    ON location.pinId = indoorMapPin.serverId
    |    AND location.contentLocale = indoorMapPin.contentLocale
    |WHERE indoorMapPin.mapId = ?1
    |AND indoorMapPin.eventId = ?2
    |AND indoorMapPin.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, mapId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    /**
     * This label is what the query shows when printed or logged.
     */
    override fun toString(): String = "IndoorMapPin.sq:pins"
  }

  private inner class Pin<out T : Any>(
    val serverId: Long,
    val eventId: Long,
    val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(pinQueries, mapper) {
    /**
     * Finds one pin by server id inside an event and locale. The three parameters bound below are
     * in the same order as the ?1, ?2 and ?3 placeholders.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1700713335, """
    |SELECT indoorMapPin.* FROM indoorMapPin
    |WHERE serverId = ?1
    |AND eventId = ?2
    |AND contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "IndoorMapPin.sq:pin"
  }
}
