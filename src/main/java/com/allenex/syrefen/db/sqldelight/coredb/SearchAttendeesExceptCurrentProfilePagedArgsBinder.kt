/*
 * Binds eight values for a SearchAttendeesExceptCurrentProfilePaged statement: event id, device
 * id, encoded favorite type, search token, locale, limit, offset and finally the excluded attendee
 * id.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchAttendeesExceptCurrentProfilePagedArgsBinder(
    private val paged: AttendeeQueriesImpl.SearchAttendeesExceptCurrentProfilePaged
    ) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchAttendeesExceptCurrentProfilePagedArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.deviceId)
        statement.bindString(3,
                paged.queries.database.favoriteAdapter.typeAdapter.encode(paged.favoriteType))
        statement.bindString(4, paged.token)
        statement.bindString(5, paged.locale)
        statement.bindLong(6, paged.limit)
        statement.bindLong(7, paged.offset)
        // The excluded id comes after limit and offset at index 8, so positions 1 to 7 line up
        // with SearchAttendeesPagedArgsBinder.
        statement.bindLong(8, paged.excludedAttendeeId)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchAttendeesExceptCurrentProfilePagedArgs(statement)
}
