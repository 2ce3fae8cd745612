/*
 * Fills parameters 1 to 3 of a prepared statement from a SpeakersPagedCount value: event id,
 * locale, then role.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SpeakersPagedCountBinder(
    private val count: AttendeeQueriesImpl.SpeakersPagedCount
) : (SqlPreparedStatement) -> Unit {

    override fun invoke(statement: SqlPreparedStatement) {
        bindParameters(statement)
    }

    private fun bindParameters(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.locale)
        // The role is bound as the string produced by the database's attendeeAdapter roleAdapter,
        // not as the raw role value.
        statement.bindString(
            3,
            this.count.queries.database.attendeeAdapter.roleAdapter.encode(count.role)
        )
    }
}
