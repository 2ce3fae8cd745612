/*
 * Binds event id, token, locale and encoded role at indexes 1 to 4 for SearchSpeakersPagedCount;
 * compared with the paged binder it drops device id, favorite type and paging, so role moves from
 * 6 to 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchSpeakersPagedCountArgsBinder(private val count: AttendeeQueriesImpl.SearchSpeakersPagedCount) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchSpeakersPagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.token)
        statement.bindString(3, count.locale)
        // Encoded with the attendee role adapter, the same one the paged binder uses.
        statement.bindString(4,
                count.queries.database.attendeeAdapter.roleAdapter.encode(count.role))
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchSpeakersPagedCountArgs(statement)
}
