/*
 * Binds every uuid in the collection as a string parameter of a prepared statement, in iteration
 * order.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteBinder(
    private val attendeeUuids: Collection<String>
) : (SqlPreparedStatement) -> Unit {

    override fun invoke(statement: SqlPreparedStatement) {
        bindUuids(statement)
    }

    /**
     * Index 0 goes to parameter 1, so n uuids fill parameters 1 to n; an empty collection binds
     * nothing.
     */
    private fun bindUuids(statement: SqlPreparedStatement) {
        // Statement parameters are 1-based
        attendeeUuids.forEachIndexed { index, s ->
            statement.bindString(index.inc(), s)
        }
    }
}
