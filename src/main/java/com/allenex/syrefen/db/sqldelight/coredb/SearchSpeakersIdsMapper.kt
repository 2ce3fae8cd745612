/*
 * Reads a Long id from column 0 of each row; the `!!` throws if the column is null.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlCursor

internal object SearchSpeakersIdsMapper : (SqlCursor) -> Long {

    fun mapId(cursor: SqlCursor) = cursor.getLong(0)!!

    override fun invoke(cursor: SqlCursor) = mapId(cursor)
}
