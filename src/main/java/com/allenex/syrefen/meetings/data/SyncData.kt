package com.allenex.syrefen.meetings.data

import androidx.room.DatabaseView

/**
 * The latest meeting change stored for each event.
 */
@DatabaseView(
    viewName = "sync_data",
    value = "select eventId, max(creationDate) as updatedDate from meeting group by eventId"
)
data class SyncData(
    val eventId: Long,
    val updatedDate: Long
)
