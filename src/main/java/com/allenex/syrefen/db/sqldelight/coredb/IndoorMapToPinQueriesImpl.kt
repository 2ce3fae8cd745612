/*
 * Upserts and clears rows in indoorMapToPin, each linking an event, an indoor map id and a pin id;
 * after each write it notifies the queries held by database.indoorMapPinQueries.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.IndoorMapToPin
import com.allenex.syrefen.db.sqldelight.IndoorMapToPinQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class IndoorMapToPinQueriesImpl(private val database: CoreDatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), IndoorMapToPinQueries {
  override fun save(indoorMapToPin: IndoorMapToPin) {
    // Bindings follow table column order; a conflicting row is replaced.
    driver.execute(1993244452, """
    |INSERT OR REPLACE INTO indoorMapToPin VALUES (?, ?, ?)
    """.trimMargin(), 3) {
      bindLong(1, indoorMapToPin.eventId)
      bindLong(2, indoorMapToPin.indoorMapId)
      bindLong(3, indoorMapToPin.pinId)
    }
    notifyQueries(1993244452) { database.indoorMapPinQueries.queries }
  }

  override fun deleteAll(eventId: Long) {
    // Removes every link for the event, whatever map or pin it names.
    driver.execute(1944898223, """DELETE FROM indoorMapToPin WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1944898223) { database.indoorMapPinQueries.queries }
  }
}
