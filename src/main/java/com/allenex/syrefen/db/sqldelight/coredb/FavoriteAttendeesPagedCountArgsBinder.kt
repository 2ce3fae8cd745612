/*
 * Binds the same first four values as FavoriteAttendeesPagedArgsBinder at the same indexes (event
 * id, locale, device id, encoded favorite type) but no limit or offset.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlPreparedStatement

@Suppress("RemoveExplicitTypeArguments", "PropertyName", "LocalVariableName", "ClassName", "EXPERIMENTAL_API_USAGE")
internal class FavoriteAttendeesPagedCountArgsBinder(private val count: AttendeeQueriesImpl.FavoriteAttendeesPagedCount
    ) : (SqlPreparedStatement) -> Unit {
    private fun bindFavoriteAttendeesPagedCountArgs(statement: SqlPreparedStatement) {
        statement.bindLong(1, count.eventId)
        statement.bindString(2, count.locale)
        statement.bindString(3, count.deviceId)
        // Uses the same favorite type adapter as the paged binder, so both statements receive the
        // same string for a given type.
        statement.bindString(4,
                count.queries.database.favoriteAdapter.typeAdapter.encode(count.favoriteType))
    }

    override fun invoke(statement: SqlPreparedStatement) = bindFavoriteAttendeesPagedCountArgs(statement)
}
