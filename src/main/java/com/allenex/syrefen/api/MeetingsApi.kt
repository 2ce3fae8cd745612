/*
 * Declares the reactive contract for arranging meetings. It reads and sends day intervals, and
 * reads availability, unavailable intervals and scheduled days. It also looks up locations and
 * durations, asks for a meeting date for an attendee, and creates or cancels meetings. Lookups
 * return a Single, while sendDaysIntervals returns a Completable that signals only success or
 * failure.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.entities.Meeting
import com.allenex.syrefen.api.mobile.entities.MeetingDate
import com.allenex.syrefen.api.mobile.entities.MeetingDayIntervals
import com.allenex.syrefen.api.mobile.entities.MeetingDuration
import com.allenex.syrefen.api.mobile.entities.MeetingLocation
import com.allenex.syrefen.api.mobile.entities.MeetingScheduledDay
import com.allenex.syrefen.api.mobile.entities.MeetingUnavailableInterval
import com.allenex.syrefen.api.mobile.entities.MeetingsAvailability
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCoordinateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCoordinateResponse
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateResponse
import com.allenex.syrefen.api.mobile.entities.operations.MeetingDaysIntervalsRequestSend
import com.allenex.syrefen.api.mobile.entities.operations.MeetingsCancelResponse
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Date

interface MeetingsApi {

    fun sendDaysIntervals(requestBody: MeetingDaysIntervalsRequestSend): Completable

    /**
     * Days are passed as Long millisecond values here and in getMeetings, getUnavailableIntervals
     * and getScheduledDays, while getLocationsForDate takes a Date.
     */
    fun getDayIntervals(selectedDateInMillis: Long): Single<List<MeetingDayIntervals>>

    /**
     * locationId is the only nullable argument in this interface, so a date can be requested
     * without a location.
     */
    fun getMeetingDate(attendeeId: Long, duration: Long, locationId: Long?): Single<MeetingDate>

    fun getMeetings(dateInMillis: Long, zone: String): Single<List<Meeting>>

    fun getCoordinates(meetingBody: MeetingCoordinateRequest): Single<MeetingCoordinateResponse>

    fun createMeeting(body: MeetingCreateRequest): Single<MeetingCreateResponse>

    fun getLocationsForDate(date: Date): Single<List<MeetingLocation>>

    fun getAvailability(): Single<MeetingsAvailability>

    fun getUnavailableIntervals(selectedDateInMillis: Long): Single<List<MeetingUnavailableInterval>>

    fun getLocations(): Single<List<MeetingLocation>>

    fun cancelMeeting(meetingId: Long): Single<MeetingsCancelResponse>

    fun getDuration(): Single<MeetingDuration>

    fun getScheduledDays(selectedDateInMillis: Long): Single<List<MeetingScheduledDay>>

    fun getLocation(): Single<MeetingLocation>

    /**
     * Unlike getDayIntervals, this takes no date, so it is not limited to one selected day.
     */
    fun getAllDayIntervals(): Single<List<MeetingDayIntervals>>
}
