/*
 * Fills parameters 1 to 7 of a prepared statement from a SpeakersPaged value; the positions must
 * match the order the query expects.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SpeakersPagedBinder(
    private val paged: AttendeeQueriesImpl.SpeakersPaged
) : (SqlPreparedStatement) -> Unit {

    override fun invoke(statement: SqlPreparedStatement) {
        bindParameters(statement)
    }

    private fun bindParameters(statement: SqlPreparedStatement) {
        statement.bindLong(1, paged.eventId)
        statement.bindString(2, paged.deviceId)
        // The favorite type is bound as the string produced by the database's favoriteAdapter
        // typeAdapter.
        statement.bindString(
            3,
            this.paged.queries.database.favoriteAdapter.typeAdapter.encode(
                paged.favoriteType
            )
        )
        statement.bindString(4, paged.locale)
        // The role is encoded by the attendeeAdapter roleAdapter, in the same way the favorite
        // type is encoded above.
        statement.bindString(5, this.paged.queries.database.attendeeAdapter.roleAdapter.encode(paged.role))
        // Limit and offset take the last two positions, 6 and 7.
        statement.bindLong(6, paged.limit)
        statement.bindLong(7, paged.offset)
    }
}
