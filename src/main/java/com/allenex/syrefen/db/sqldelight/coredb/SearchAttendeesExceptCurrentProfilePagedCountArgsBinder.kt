/*
 * Binds four values for SearchAttendeesExceptCurrentProfilePagedCount: event id, token, locale and
 * excluded attendee id. With no device id or favorite type, token moves to index 2 and the
 * excluded id to index 4.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchAttendeesExceptCurrentProfilePagedCountArgsBinder(
    private val count: AttendeeQueriesImpl.SearchAttendeesExceptCurrentProfilePagedCount
    ) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchAttendeesExceptCurrentProfilePagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.token)
        statement.bindString(3, count.locale)
        statement.bindLong(4, count.excludedAttendeeId)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchAttendeesExceptCurrentProfilePagedCountArgs(statement)
}
