package com.allenex.syrefen.schedule.ui.common.data

import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import java.util.Date

/**
 * A row of a sessions list: a session or an advertisement.
 */
sealed class SessionItem {
    abstract val startTime: Date
    abstract val title: String

    data class Session(
        val id: Long,
        val entityId: Long,
        val eventId: Long,
        override val title: String,
        override val startTime: Date,
        val endTime: Date,
        val location: String?,
        val speakers: String?,
        val tags: List<ScheduleTagRow>,
        val isFavorite: Boolean
    ) : SessionItem()

    data class Advertisement(
        val url: String?,
        override val title: String,
        override val startTime: Date
    ) : SessionItem()
}

/**
 * How a session row names its location.
 */
enum class LocationMode {
    /** The first location, and only when the event has more than one. */
    SINGLE
}
