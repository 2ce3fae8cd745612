/*
 * Binds seven values for a SearchAttendeesPaged statement: event id, device id, adapter-encoded
 * favorite type, search token, locale, limit and offset.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchAttendeesPagedArgsBinder(private val paged: AttendeeQueriesImpl.SearchAttendeesPaged) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchAttendeesPagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.deviceId)
        // Favorite type is encoded with the database's favorite type adapter before being bound as
        // a string.
        statement.bindString(3,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        // Token and locale follow the favorite type here at 4 and 5, whereas the count binder puts
        // them at 2 and 3.
        statement.bindString(4, paged.token)
        statement.bindString(5, paged.locale)
        statement.bindLong(6, paged.limit)
        statement.bindLong(7, paged.offset)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchAttendeesPagedArgs(statement)
}
