/*
 * Transaction support over the given driver, inherited from TransacterImpl; the class declares no
 * queries of its own.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.CoreQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class CoreQueriesImpl(
    database: CoreDatabaseImpl,
    driver: SqlDriver
) : TransacterImpl(driver),
    CoreQueries
