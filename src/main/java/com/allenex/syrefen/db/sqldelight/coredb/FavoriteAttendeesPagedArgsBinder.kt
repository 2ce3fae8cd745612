/*
 * Binds six values for a FavoriteAttendeesPaged statement: event id, locale, device id, the
 * adapter-encoded favorite type, limit and offset. The order differs from
 * AttendeesPagedArgsBinder, where device id comes before locale.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class FavoriteAttendeesPagedArgsBinder(private val paged: AttendeeQueriesImpl.FavoriteAttendeesPaged) : (SqlPreparedStatement) -> Unit {
    private fun bindFavoriteAttendeesPagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.locale)
        statement.bindString(3, paged.deviceId)
        // Encoded through the database's favorite type adapter so the bound string matches the
        // column's stored form.
        statement.bindString(4,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        statement.bindLong(5, paged.limit)
        statement.bindLong(6, paged.offset)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindFavoriteAttendeesPagedArgs(statement)
}
