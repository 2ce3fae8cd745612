package com.allenex.syrefen.schedule.data.model

import com.allenex.syrefen.db.sqldelight.ScheduleLocationRow
import com.allenex.syrefen.db.sqldelight.ScheduleSpeakerRow
import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import com.allenex.syrefen.db.sqldelight.SessionStyle
import java.util.Date

/**
 * A schedule session with its locations, tags and speakers, as a list shows it.
 */
data class Session(
    val id: Long,
    val eventId: Long,
    val title: String,
    val startTime: Date,
    val endTime: Date,
    val icon: String?,
    val style: SessionStyle,
    val isFavorite: Boolean,
    val locations: List<ScheduleLocationRow>,
    val tags: List<ScheduleTagRow>,
    val speakers: List<ScheduleSpeakerRow>
)
