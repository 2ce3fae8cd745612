/*
 * Reads and writes map pins stored per event and content locale as observable SQLDelight queries.
 * Each read returns a Query that runs its SQL on execute and maps cursor columns 0 to 9, in SELECT
 * order, into a caller object. Writes go straight to the driver and then notify both listener
 * lists, so live pin-list and single-pin queries re-run.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.GlobalMapPinQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class GlobalMapPinQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), GlobalMapPinQueries {
  /**
   * Listeners of single-pin queries; the copy-on-write list lets notification iterate while
   * queries register or unregister.
   */
  internal val globalPinQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val globalPinsQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indices follow the column list in GlobalPins, so the two must change together;
   * locationId stays nullable because it comes from a LEFT JOIN.
   */
  override fun <T : Any> globalPins(
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      eventId: Long,
      contentLocale: String,
      latitude: Double,
      longitude: Double,
      title: String?,
      text: String?,
      icon: String?,
      color: Color,
      locationId: Long?
    ) -> T
  ): Query<T> = GlobalPins(eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      database.globalMapPinAdapter.colorAdapter.decode(cursor.getLong(8)!!),
      cursor.getLong(9)
    )
  }

  /**
   * Same column mapping as globalPins, but locationId is read with !! because GlobalPin uses an
   * inner JOIN, which returns no row for a pin without a location.
   */
  override fun <T : Any> globalPin(
    serverId: Long,
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      eventId: Long,
      contentLocale: String,
      latitude: Double,
      longitude: Double,
      title: String?,
      text: String?,
      icon: String?,
      color: Color,
      locationId: Long
    ) -> T
  ): Query<T> = GlobalPin(serverId, eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      database.globalMapPinAdapter.colorAdapter.decode(cursor.getLong(8)!!),
      cursor.getLong(9)!!
    )
  }

  override fun save(globalMapPin: GlobalMapPin2) {
    // Binds nine positional values in table column order; locationId is not stored here but taken
    // from the location table at read time. INSERT OR REPLACE overwrites a row clashing on a
    // unique key, and color is stored as the Long the adapter encodes.
    driver.execute(1889385903, """INSERT OR REPLACE INTO globalMapPin VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""", 9) {
          bindLong(1, globalMapPin.serverId)
          bindLong(2, globalMapPin.eventId)
          bindString(3, globalMapPin.locale)
          bindDouble(4, globalMapPin.latitude)
          bindDouble(5, globalMapPin.longitude)
          bindString(6, globalMapPin.title)
          bindString(7, globalMapPin.text)
          bindString(8, globalMapPin.icon)
          bindLong(9, database.globalMapPinAdapter.colorAdapter.encode(globalMapPin.color))
        }
    notifyQueries(1889385903, {database.globalMapPinQueries.globalPinsQueries + database.globalMapPinQueries.globalPinQueries})
  }

  override fun deleteAll(eventId: Long, locale: String) {
    // Removes only one event's pins in one locale; the same event's pins in other locales remain.
    driver.execute(-47846652, """DELETE FROM globalMapPin WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }
    notifyQueries(-47846652, {database.globalMapPinQueries.globalPinsQueries + database.globalMapPinQueries.globalPinQueries})
  }

  private inner class GlobalPins<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(globalPinsQueries, mapper) {
    /**
     * With the LEFT JOIN, a pin with no location row comes back with a null locationId, but a pin
     * whose only location has locale "de" while ?2 is "en" is dropped, since
     * location.contentLocale is then neither NULL nor ?2.
     */
    override fun execute(): SqlCursor = driver.executeQuery(188808819, """
    |SELECT
    |globalMapPin.serverId,
    |globalMapPin.eventId,
    |globalMapPin.contentLocale,
    |globalMapPin.latitude,
    |globalMapPin.longitude,
    |globalMapPin.title,
    |globalMapPin.text,
    |globalMapPin.icon,
    |globalMapPin.color,
    |location.serverId AS locationId
    |FROM globalMapPin
    |LEFT JOIN location
    |    ON location.pinId = globalMapPin.serverId
    |WHERE globalMapPin.eventId = ?1
    |AND globalMapPin.contentLocale = ?2
    |AND (location.contentLocale IS NULL OR location.contentLocale = ?2)
    """.trimMargin(), 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }

    override fun toString(): String = "GlobalMapPin.sq:globalPins"
  }

  private inner class GlobalPin<out T : Any>(
    @JvmField val serverId: Long,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(globalPinQueries, mapper) {
    /**
     * Matches serverId, eventId and locale together, and ?3 is reused for both the pin locale and
     * the location locale.
     */
    override fun execute(): SqlCursor = driver.executeQuery(698827264, """
    |SELECT
    |globalMapPin.serverId,
    |globalMapPin.eventId,
    |globalMapPin.contentLocale,
    |globalMapPin.latitude,
    |globalMapPin.longitude,
    |globalMapPin.title,
    |globalMapPin.text,
    |globalMapPin.icon,
    |globalMapPin.color,
    |location.serverId AS locationId
    |FROM globalMapPin
    |JOIN location
    |    ON location.pinId = globalMapPin.serverId
    |WHERE globalMapPin.serverId = ?1
    |AND globalMapPin.eventId = ?2
    |AND globalMapPin.contentLocale = ?3
    |AND (location.contentLocale IS NULL OR location.contentLocale = ?3)
    """.trimMargin(), 3) {
          bindLong(1, serverId)
          bindLong(2, eventId)
          bindString(3, locale)
        }

    override fun toString(): String = "GlobalMapPin.sq:globalPin"
  }
}
