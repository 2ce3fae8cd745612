/*
 * Implements MeetingsApi as a thin layer over MobileApi: each method forwards to a single
 * endpoint. The list calls take the list field out of the reply and turn a null list into an empty
 * one, so callers never receive null. Nothing is cached or retried here, and errors reach the
 * caller through the Single or Completable exactly as MobileApi emits them.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.MobileApi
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

/**
 * Meetings calls of the mobile API (networkingV2); list wrappers are unwrapped, a missing list is
 * empty. The Long parameters are the ids the endpoints take (user, place).
 */
class DefaultMeetingsApi(private val api: MobileApi) : MeetingsApi {

    /**
     * The request body is sent unchanged, and the Completable carries only success or failure.
     */
    override fun sendDaysIntervals(requestBody: MeetingDaysIntervalsRequestSend): Completable =
        api.updateUserEnabledTime(requestBody)

    /**
     * Takes the selected date as epoch milliseconds, unchanged. A reply whose days field is null
     * gives an empty list.
     */
    override fun getDayIntervals(selectedDateInMillis: Long): Single<List<MeetingDayIntervals>> =
        api.getUserEnabledTime(selectedDateInMillis).map { it.days.orEmpty() }

    /**
     * A null locationId is passed to the endpoint as it is.
     */
    override fun getMeetingDate(attendeeId: Long, duration: Long, locationId: Long?): Single<MeetingDate> =
        api.suggestMeetingTime(attendeeId, duration, locationId)

    /**
     * The zone text is forwarded unchanged together with the millisecond date, and a null meetings
     * field becomes an empty list.
     */
    override fun getMeetings(dateInMillis: Long, zone: String): Single<List<Meeting>> =
        api.getMeetings(dateInMillis, zone).map { it.meetings.orEmpty() }

    override fun getCoordinates(meetingBody: MeetingCoordinateRequest): Single<MeetingCoordinateResponse> =
        api.coordinateMeeting(meetingBody)

    override fun createMeeting(body: MeetingCreateRequest): Single<MeetingCreateResponse> =
        api.createMeeting(body)

    /**
     * The date is sent as UTC text without milliseconds, ending in Z rather than an offset,
     * because formatDate is called with utc true and withMillis false.
     */
    override fun getLocationsForDate(date: Date): Single<List<MeetingLocation>> =
        api.meetingAvailableLocations(date.formatDate(true, false)).map { it.places.orEmpty() }

    override fun getAvailability(): Single<MeetingsAvailability> = api.getMeetingsAvailability()

    /**
     * Same millisecond date convention as getDayIntervals; a null intervals field becomes an empty
     * list.
     */
    override fun getUnavailableIntervals(selectedDateInMillis: Long): Single<List<MeetingUnavailableInterval>> =
        api.getUserUnavailableIntervals(selectedDateInMillis).map { it.intervals.orEmpty() }

    /**
     * Same places unwrapping as getLocationsForDate, but on an endpoint that takes no date.
     */
    override fun getLocations(): Single<List<MeetingLocation>> = api.getPlaces().map { it.places.orEmpty() }

    override fun cancelMeeting(meetingId: Long): Single<MeetingsCancelResponse> = api.cancelMeeting(meetingId)

    override fun getDuration(): Single<MeetingDuration> = api.getMinTimeSlot()

    /**
     * The booked days come from their own endpoint, and a null days field becomes an empty list.
     */
    override fun getScheduledDays(selectedDateInMillis: Long): Single<List<MeetingScheduledDay>> =
        api.getUserBookedTimeByDays(selectedDateInMillis).map { it.days.orEmpty() }

    override fun getLocation(): Single<MeetingLocation> = api.suggestPlace()

    /**
     * Uses a different endpoint from getDayIntervals, passing the flag true and no date, and
     * unwraps the days the same way.
     */
    override fun getAllDayIntervals(): Single<List<MeetingDayIntervals>> =
        api.getMeetingIntervals(true).map { it.days.orEmpty() }
}
