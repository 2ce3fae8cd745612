/*
 * Bundles an attendee with their text field values, favorite flag and the sessions linked to them;
 * each session carries its title, start date, locations and tag rows.
 */
package com.allenex.syrefen.attendees.data

import com.allenex.syrefen.db.sqldelight.AttendeeSessionTagRow
import java.util.Date

data class AttendeeDetails(
        val attendee: Attendee2,
        val textValues: List<AttendeeTextField>,
        val favorite: Boolean,
        val sessions: List<Session2>
) {
    data class Session2(
            val serverId: Long,
            val title: String,
            val startDate: Date,
            val locations: String?,
            val tags: List<AttendeeSessionTagRow>
    )
}
