/*
 * Binds event id, locale and then a variable-length list of attendee ids to a prepared statement,
 * so the statement needs 2 + ids.size parameters.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class AttendeesWithIdArgsBinder(private val id: AttendeeQueriesImpl.AttendeesWithId) : (SqlPreparedStatement) -> Unit {
    private fun bindAttendeesWithIdArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, id.eventId)
        statement.bindString(2, id.locale)
        // the id list is bound from parameter 3 onward
        id.ids.forEachIndexed { index, id_ ->
            statement.bindLong(index + 3, id_)
        }
    }

    override fun invoke(statement: SqlPreparedStatement) = bindAttendeesWithIdArgs(statement)
}
