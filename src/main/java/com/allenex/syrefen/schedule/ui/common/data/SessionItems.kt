/*
 * Turns sessions into SessionItem.Session rows. It shows a location according to the mode, joins
 * the speaker names into one line and keeps only the tags that tagFilter accepts.
 */
package com.allenex.syrefen.schedule.ui.common.data

import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import com.allenex.syrefen.schedule.data.model.Session

/**
 * Builds list rows from sessions.
 */
object SessionItems {

    fun create(
        sessions: List<Session>,
        locationMode: LocationMode,
        locationCount: Long,
        tagFilter: (ScheduleTagRow) -> Boolean
    ): List<SessionItem> = sessions.map { session ->
        val location = when (locationMode) {
            // A count of 1 or less shows no location; with a count of 3 and locations [Hall A,
            // Room 2], the row shows Hall A.
            LocationMode.SINGLE -> session.locations.firstOrNull()?.name?.takeIf { locationCount > 1 }
        }
        // A speaker whose names are both null joins to blank and is dropped, and an empty result
        // becomes null.
        val speakers = session.speakers
            .map { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
            .filter { it.isNotBlank() }
            .joinToString(", ")
            .ifEmpty { null }

        // The session id fills both id and entityId.
        SessionItem.Session(
            session.id, session.id, session.eventId, session.title, session.startTime, session.endTime,
            location, speakers, session.tags.filter(tagFilter), session.isFavorite
        )
    }
}
