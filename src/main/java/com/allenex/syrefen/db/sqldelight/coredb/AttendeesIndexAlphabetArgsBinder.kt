/*
 * Fills the two parameters for an AttendeesIndexAlphabet statement, event id at index 1 and locale
 * at index 2, and invoke forwards to the private binder so an instance works as a
 * (SqlPreparedStatement) -> Unit.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeesIndexAlphabetArgsBinder(private val alphabet: AttendeeQueriesImpl.AttendeesIndexAlphabet) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeesIndexAlphabetArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, alphabet.eventId)
        statement.bindString(2, alphabet.locale)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeesIndexAlphabetArgs(statement)
}
