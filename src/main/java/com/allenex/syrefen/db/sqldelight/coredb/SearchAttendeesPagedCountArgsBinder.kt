/*
 * Binds event id, search token and locale at indexes 1, 2 and 3 for SearchAttendeesPagedCount;
 * these are the paged search's values without device id, favorite type and paging.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchAttendeesPagedCountArgsBinder(private val count: AttendeeQueriesImpl.SearchAttendeesPagedCount
    ) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchAttendeesPagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.token)
        statement.bindString(3, count.locale)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchAttendeesPagedCountArgs(statement)
}
