/*
 * Fills the two parameters for an AttendeesIndexData statement, event id at index 1 and locale at
 * index 2, with invoke delegating so the instance can be used directly as a binder function.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeesIndexDataArgsBinder(private val `data`: AttendeeQueriesImpl.AttendeesIndexData) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeesIndexDataArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, data.eventId)
        statement.bindString(2, data.locale)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeesIndexDataArgs(statement)
}
