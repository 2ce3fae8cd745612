/*
 * Binds the filter values of FavoriteSpeakersPagedArgsBinder at the same indexes 1 to 5 (event id,
 * locale, encoded role, device id, encoded favorite type) and leaves out limit and offset.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class FavoriteSpeakersPagedCountArgsBinder(private val count: AttendeeQueriesImpl.FavoriteSpeakersPagedCount
    ) : (SqlPreparedStatement) -> Unit {
    private fun bindFavoriteSpeakersPagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.locale)
        // Role and favorite type each go through their own adapter; swapping them would bind a
        // string from the wrong encoding.
        statement.bindString(3,
                count.queries.database.attendeeAdapter.roleAdapter.encode(count.role))
        statement.bindString(4, count.deviceId)
        statement.bindString(5,
                count.queries.database.favoriteAdapter.typeAdapter.encode(count.favoriteType))
    }

    override fun invoke(statement: SqlPreparedStatement) = bindFavoriteSpeakersPagedCountArgs(statement)
}
