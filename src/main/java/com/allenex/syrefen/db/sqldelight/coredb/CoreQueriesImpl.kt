package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.CoreQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.i.b

/**
 * Declares no statements of its own, only the transaction support from TransacterImpl.
 */
internal class CoreQueriesImpl(
    database: CoreDatabaseImpl,
    driver: b
) : TransacterImpl(driver),
    CoreQueries
