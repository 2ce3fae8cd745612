/*
 * Binds event id and locale at indexes 1 and 2 for an AttendeesPagedCount statement; unlike
 * AttendeesPagedArgsBinder it binds no device id, favorite type, limit or offset, so locale sits
 * at 2 here rather than 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeesPagedCountArgsBinder(private val count: AttendeeQueriesImpl.AttendeesPagedCount) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeesPagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.locale)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeesPagedCountArgs(statement)
}
