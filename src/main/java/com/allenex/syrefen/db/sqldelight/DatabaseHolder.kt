package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.db.SqlDriver

/**
 * Keeps the one content database of the process, so code outside Koin reaches the same instance.
 */
public object DatabaseHolder {
  public val schema: SqlDriver.Schema
    get() = DatabaseFactory.schema()

  @Volatile
  private var database: CoreDatabase? = null

  /**
   * Builds the database on the driver, keeps it and returns it.
   */
  public fun set(driver: SqlDriver): CoreDatabase =
      DatabaseFactory.create(driver).also { database = it }

  public fun get(): CoreDatabase = requireNotNull(database) { "Core database is not open" }
}
