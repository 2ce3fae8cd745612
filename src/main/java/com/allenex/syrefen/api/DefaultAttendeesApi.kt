/*
 * Fetches every attendee of an event by requesting fixed-size pages from the mobile API and
 * joining them into one list. The loop runs inside apiCall, and the since time is formatted the
 * same way for every page.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.common.apiCall
import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.Attendee
import java.util.Date

class DefaultAttendeesApi(private val api: MobileApi) : AttendeesApi {

    private companion object {

        /**
         * Serves as both the page length and the offset step. Being a Long, it also makes the
         * offset arithmetic Long.
         */
        const val PORTION_SIZE = 500L
    }

    override suspend fun getAttendees(
            token: String,
            eventId: Long,
            locale: String,
            sinceTime: Date
    ): List<Attendee> = apiCall {

        val attendees = mutableListOf<Attendee>()
        // This is only an upper bound for the loop. In practice the loop ends through the
        // short-page check.
        val maxCalls = Int.MAX_VALUE

        // Loads attendees page by page until a page shorter than PORTION_SIZE arrives.
        for (i in 0..maxCalls) {

            // Page i starts at offset PORTION_SIZE * i, so i = 2 asks for 500 rows from offset
            // 1000. The product is Long, so it cannot overflow Int.
            val portion = api.getAttendees(
                    token,
                    sinceTime.formatDate(true, false),
                    eventId,
                    locale,
                    PORTION_SIZE,
                    PORTION_SIZE * i
            )

            attendees += portion

            // A full page means more may follow. If the total is an exact multiple of 500, for
            // example 1000, the third call returns an empty page and that ends the loop.
            if (portion.size < PORTION_SIZE) {

                break
            }
        }

        // The list built across all pages is returned as the result of the apiCall block.
        attendees
    }
}
