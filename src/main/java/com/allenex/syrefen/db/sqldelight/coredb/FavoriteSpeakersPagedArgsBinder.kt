/*
 * Binds seven values for a FavoriteSpeakersPaged statement; two go through column adapters first,
 * the role via the attendee adapter and the favorite type via the favorite adapter, each encoded
 * to a string before binding.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class FavoriteSpeakersPagedArgsBinder(private val paged: AttendeeQueriesImpl.FavoriteSpeakersPaged) : (SqlPreparedStatement) -> Unit {
    private fun bindFavoriteSpeakersPagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.locale)
        // The role uses the attendee table's role adapter, not the favorite adapter used at index
        // 5.
        statement.bindString(3,
                paged.queries.database.attendeeAdapter.roleAdapter.encode(paged.role))
        statement.bindString(4, paged.deviceId)
        statement.bindString(5,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        // Paging values come last, at indexes 6 and 7.
        statement.bindLong(6, paged.limit)
        statement.bindLong(7, paged.offset)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindFavoriteSpeakersPagedArgs(statement)
}
