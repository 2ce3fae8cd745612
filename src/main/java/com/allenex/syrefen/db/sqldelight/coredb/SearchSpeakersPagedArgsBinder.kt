/*
 * Binds eight values for a SearchSpeakersPaged statement: event id, device id, encoded favorite
 * type, token, locale, encoded role, limit and offset, with separate adapters encoding favorite
 * type and role.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchSpeakersPagedArgsBinder(private val paged: AttendeeQueriesImpl.SearchSpeakersPaged) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchSpeakersPagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.deviceId)
        statement.bindString(3,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        statement.bindString(4, paged.token)
        statement.bindString(5, paged.locale)
        // Role comes after locale here at index 6, which pushes limit and offset to 7 and 8.
        statement.bindString(6,
                paged.queries.database.attendeeAdapter.roleAdapter.encode(paged.role))
        statement.bindLong(7, paged.limit)
        statement.bindLong(8, paged.offset)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchSpeakersPagedArgs(statement)
}
