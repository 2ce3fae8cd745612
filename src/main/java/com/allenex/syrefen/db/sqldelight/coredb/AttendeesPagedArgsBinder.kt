/*
 * Binds the six parameters of an AttendeesPaged statement by position: event id, device id,
 * encoded favorite type, locale, then limit and offset.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeesPagedArgsBinder(private val paged: AttendeeQueriesImpl.AttendeesPaged) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeesPagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.deviceId)
        // The favorite type is not bound as is; the database's favorite type ColumnAdapter encodes
        // it to the string form stored in that column.
        statement.bindString(3,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        statement.bindString(4, paged.locale)
        // Limit and offset are bound last, at 5 and 6.
        statement.bindLong(5, paged.limit)
        statement.bindLong(6, paged.offset)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeesPagedArgs(statement)
}
