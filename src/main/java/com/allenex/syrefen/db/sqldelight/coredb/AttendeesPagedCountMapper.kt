/*
 * Reads a Long count from column 0 of each row; the `!!` throws if the column is null.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlCursor

internal object AttendeesPagedCountMapper : (SqlCursor) -> Long {

    fun mapCount(cursor: SqlCursor) = cursor.getLong(0)!!

    override fun invoke(cursor: SqlCursor) = mapCount(cursor)
}
