/*
 * Binds event id, search token, locale, an adapter-encoded role and a variable-length list of
 * field ids for a SearchSpeakersIds statement.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class SearchSpeakersIdsArgsBinder(private val ids: AttendeeQueriesImpl.SearchSpeakersIds) : (SqlPreparedStatement) -> Unit {
    private fun bindSearchSpeakersIdsArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, ids.eventId)
        // the field id list is bound from parameter 6 onward
        ids.fieldIds.forEachIndexed { index, fieldIds ->
            statement.bindString(index + 6, fieldIds)
        }
        // Each bind names its index explicitly, so binding the field ids before indexes 3 to 5
        // does not change where any value lands; for example fieldIds ["a", "b"] go to 6 and 7.
        statement.bindString(3, ids.token)
        statement.bindString(4, ids.locale)
        statement.bindString(5,
                ids.queries.database.attendeeAdapter.roleAdapter.encode(ids.role))
    }

    override fun invoke(statement: SqlPreparedStatement) = bindSearchSpeakersIdsArgs(statement)
}
