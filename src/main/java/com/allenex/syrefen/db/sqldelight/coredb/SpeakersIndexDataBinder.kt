/*
 * Fills parameters 1 to 3 of a prepared statement from a SpeakersIndexData value: event id,
 * locale, then role.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SpeakersIndexDataBinder(
    private val data: AttendeeQueriesImpl.SpeakersIndexData
) : (SqlPreparedStatement) -> Unit {

    override fun invoke(statement: SqlPreparedStatement) {
        bindParameters(statement)
    }

    private fun bindParameters(statement: SqlPreparedStatement) {
        statement.bindLong(1, data.eventId)
        statement.bindString(2, data.locale)
        // The role is bound as the string produced by the database's attendeeAdapter roleAdapter,
        // not as the raw role value.
        statement.bindString(
            3,
            this.data.queries.database.attendeeAdapter.roleAdapter.encode(data.role)
        )
    }
}
