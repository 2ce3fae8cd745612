/*
 * Builds the CoreDatabase: schema() exposes its schema for setting up a driver, and create()
 * passes the driver plus eight ColumnAdapters adapters, in the positional order
 * CoreDatabase.invoke expects.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.db.SqlDriver

public class DatabaseFactory {
  public companion object {
    public fun schema(): SqlDriver.Schema = CoreDatabase.Schema

    /**
     * Each call builds a new database object over the given driver, so callers decide whether to
     * share one.
     */
    public fun create(driver: SqlDriver): CoreDatabase = CoreDatabase.invoke(
        driver,
        ColumnAdapters.advertisementAdapter(),
        ColumnAdapters.attendeeAdapter(),
        ColumnAdapters.contentVersionAdapter(),
        ColumnAdapters.favoriteAdapter(),
        ColumnAdapters.globalMapPinAdapter(),
        ColumnAdapters.indoorMapPinAdapter(),
        ColumnAdapters.sessionAdapter(),
        ColumnAdapters.tagAdapter()
    )
  }
}
