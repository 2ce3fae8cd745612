/*
 * Writes rows of the advertisementGroup table through the SqlDriver. Each method runs one
 * statement and then calls notifyQueries with the same set of query lists taken from the shared
 * CoreDatabaseImpl: three schedule query lists and the advertisement location queries. Listeners
 * on those queries learn that their results may have changed.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.AdvertisementGroupQueries
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class AdvertisementGroupQueriesImpl(private val database: CoreDatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), AdvertisementGroupQueries {
  override fun insert(advertisementGroup: AdvertisementGroupRelation) {
    // With no column list, the three values must follow the table's own column order. A row that
    // clashes with an existing unique key replaces that row instead of failing.
    driver.execute(-1164972471, """INSERT OR REPLACE INTO advertisementGroup VALUES (?, ?, ?)""", 3) {
      bindLong(1, advertisementGroup.eventId)
      bindLong(2, advertisementGroup.advertisementId)
      bindLong(3, advertisementGroup.groupId)
    }
    // The lambda builds the list when notifyQueries calls it, so queries registered after
    // construction are included.
    notifyQueries(-1164972471, { database.scheduleQueries.scheduleAdvertisementQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries })
  }

  override fun deleteAll(eventId: Long) {
    // The join picks rows by advertisement.eventId, not by advertisementGroup.eventId. For
    // example, if advertisement 7 has eventId 3, deleteAll(3) removes every group row for
    // advertisement 7. Rows whose advertisement row is missing are kept.
    driver.execute(1961656934, """
    |DELETE FROM advertisementGroup
    |WHERE advertisementGroup.advertisementId IN (
    |    SELECT advertisementGroup.advertisementId FROM advertisementGroup
    |    JOIN advertisement
    |    ON advertisement.serverId = advertisementGroup.advertisementId
    |    WHERE advertisement.eventId = ?1)
    """.trimMargin(), 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1961656934, { database.scheduleQueries.scheduleAdvertisementQueries +
        database.scheduleQueries.scheduleAdvertisementForLocationQueries +
        database.scheduleQueries.scheduleAdvertisementForQueryQueries +
        database.advertisementLocationQueries.queries })
  }
}
