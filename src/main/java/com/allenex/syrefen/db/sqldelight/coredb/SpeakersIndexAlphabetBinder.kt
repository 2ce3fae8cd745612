/*
 * Fills parameters 1 to 3 of a prepared statement from a SpeakersIndexAlphabet value: event id,
 * locale, then role, in that fixed order.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SpeakersIndexAlphabetBinder(
    private val alphabet: AttendeeQueriesImpl.SpeakersIndexAlphabet
) : (SqlPreparedStatement) -> Unit {

    override fun invoke(statement: SqlPreparedStatement) {
        bindParameters(statement)
    }

    private fun bindParameters(statement: SqlPreparedStatement) {
        statement.bindLong(1, alphabet.eventId)
        statement.bindString(2, alphabet.locale)
        // The role is bound as the string produced by the database's attendeeAdapter roleAdapter,
        // not as the raw role value.
        statement.bindString(
            3,
            this.alphabet.queries.database.attendeeAdapter.roleAdapter.encode(
                alphabet.role
            )
        )
    }
}
