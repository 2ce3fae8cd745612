/*
 * Passes column 0 of each cursor row, which may be null, to the wrapped mapper and returns its
 * result.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlCursor

internal class SpeakersIndexDataMapper<out T : Any>(
    private val mapper: (
        fvalue: String?
    ) -> T
) : (SqlCursor) -> T {

    override fun invoke(cursor: SqlCursor): T = mapper(
        cursor.getString(0)
    )
}
