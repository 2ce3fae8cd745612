/*
 * Declares one suspending call that fetches an event's attendees in a locale, limited by a since
 * time.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.entities.Attendee
import java.util.Date

interface AttendeesApi {

    suspend fun getAttendees(
            token: String,
            eventId: Long,
            locale: String,
            sinceTime: Date
    ): List<Attendee>

}
