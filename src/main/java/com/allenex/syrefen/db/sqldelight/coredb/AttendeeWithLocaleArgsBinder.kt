/*
 * Binds an attendee id at index 1 and a locale string at index 2 of a prepared statement, with
 * invoke forwarding to the private binder so an instance can serve as a SqlDelight binder
 * function.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeeWithLocaleArgsBinder(private val locale: AttendeeQueriesImpl.AttendeeWithLocale) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeeWithLocaleArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, locale.attendeeId)
        statement.bindString(2, locale.locale)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeeWithLocaleArgs(statement)
}
