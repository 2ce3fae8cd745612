/*
 * Returns a query's first row, or null when no rows come back.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query

public fun <RowType : Any> Query<RowType>.executeAsFirstOrNull(): RowType? =
    executeAsList().getOrNull(0)
