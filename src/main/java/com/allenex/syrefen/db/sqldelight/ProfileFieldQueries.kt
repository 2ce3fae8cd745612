package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ProfileFieldQueries : Transacter {
    public fun insert(profileField: TagRecord)

    public fun selectIdFor(
        eventId: Long,
        createdAt: Long,
        id: String
    ): Query<Long>

    /**
     * Takes a Long id, such as one from selectIdFor, not the String id.
     */
    public fun deleteById(id: Long)
}
