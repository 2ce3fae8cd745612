/*
 * Writes and deletes advertisement rows through an SqlDriver, then tells the schedule's live
 * advertisement queries to re-run. Both writes bind their values and pass a fixed statement
 * identifier, so the driver can reuse the prepared statement. Each then calls notifyQueries with
 * that same identifier on the three query lists held by database.scheduleQueries. Dates, colors,
 * the tap action and the background style go through the adapters in
 * database.advertisementAdapter.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class AdvertisementQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AdvertisementQueries {
  /**
   * INSERT OR REPLACE binds all 17 values by position, so the binding order must follow the
   * table's column order. A row that clashes with an existing key replaces it rather than failing.
   */
  override fun insert(advertisement: Advertisement2) {
    driver.execute(1352318452, """
    |INSERT OR REPLACE INTO advertisement
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 17) {
      bindString(1, advertisement.id)
      bindLong(2, advertisement.serverId)
      bindLong(3, advertisement.eventId)
      bindString(4, advertisement.contentLocale)
      bindString(5, advertisement.title)
      // Dates are stored as the Long that the adapter returns.
      bindLong(6, database.advertisementAdapter.startDateAdapter.encode(advertisement.startDate))
      bindLong(7, database.advertisementAdapter.endDateAdapter.encode(advertisement.endDate))
      bindString(8, advertisement.image)
      bindString(9, advertisement.thumbnail)
      // The boolean is stored as 1 or 0.
      bindLong(10, if (advertisement.shouldShowTitle) 1L else 0L)
      // A null color skips the adapter and binds SQL NULL; startColor and endColor below work the
      // same way.
      bindLong(11, advertisement.titleColor?.let { database.advertisementAdapter.titleColorAdapter.encode(it) })
      bindString(12, database.advertisementAdapter.onTapActionAdapter.encode(advertisement.onTapAction))
      bindString(13, advertisement.logo)
      bindString(14, advertisement.site)
      bindString(15, database.advertisementAdapter.backgroundStyleAdapter.encode(advertisement.backgroundStyle))
      bindLong(16, advertisement.startColor?.let { database.advertisementAdapter.startColorAdapter.encode(it) })
      bindLong(17, advertisement.endColor?.let { database.advertisementAdapter.endColorAdapter.encode(it) })
    }
    // Notifying after execute means listeners re-read data that already holds the new row. Inside
    // a transaction, SQLDelight holds the notification until commit.
    notifyQueries(1352318452) {
      database.scheduleQueries.scheduleAdvertisementQueries +
          database.scheduleQueries.scheduleAdvertisementForLocationQueries +
          database.scheduleQueries.scheduleAdvertisementForQueryQueries
    }
  }

  /**
   * Removes every advertisement row of one event and content locale. The numbered placeholders ?1
   * and ?2 match the bind indexes below.
   */
  override fun deleteAll(eventId: Long, locale: String) {
    driver.execute(-1530391713, """
    |DELETE FROM advertisement
    |WHERE eventId = ?1
    |AND contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(-1530391713) {
      database.scheduleQueries.scheduleAdvertisementQueries +
          database.scheduleQueries.scheduleAdvertisementForLocationQueries +
          database.scheduleQueries.scheduleAdvertisementForQueryQueries
    }
  }
}
