/*
 * Binds an attendee's id as parameter 1 of a prepared statement; since the class is itself a
 * (SqlPreparedStatement) -> Unit, an instance can be passed wherever SqlDelight expects a binder
 * function.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeeArgsBinder(private val attendee: AttendeeQueriesImpl.Attendee) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeeArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, attendee.attendeeId)
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeeArgs(statement)
}
