/*
 * Gson models of the meetings API: meetings between two attendees, the places where they can
 * happen, and the time slots used for booking. Meeting dates are parsed by DateAdapter. Intervals
 * and days are raw Long numbers. Every list is nullable.
 */
package com.allenex.syrefen.api.mobile.entities

import com.allenex.syrefen.api.common.entities.DateAdapter
import com.google.gson.annotations.JsonAdapter
import java.util.Date

/**
 * A networking meeting between two attendees at a place and time.
 */
data class Meeting(
    val id: Long = 0,
    val userFromId: Long? = null,
    val userToId: Long? = null,
    val status: String? = null,
    @JsonAdapter(DateAdapter::class) val startDate: Date? = null,
    @JsonAdapter(DateAdapter::class) val endDate: Date? = null,
    val location: MeetingLocation? = null,
    val text: String? = null
)

data class Meetings(val meetings: List<Meeting>? = null)

data class MeetingLocation(val id: Long = 0, val name: String? = null, val description: String? = null)

data class MeetingLocations(val places: List<MeetingLocation>? = null)

/**
 * placeId is nullable, so a proposed slot can come without a place.
 */
data class MeetingDate(@JsonAdapter(DateAdapter::class) val startDate: Date? = null, @JsonAdapter(DateAdapter::class) val endDate: Date? = null, val placeId: Long? = null)

data class MeetingDuration(val minutes: Long = 0)

data class MeetingsAvailability(val available: Boolean = false)

/**
 * Time span given as epoch milliseconds.
 */
data class MeetingInterval(val start: Long = 0, val end: Long = 0)

/**
 * day and the interval bounds are plain Longs. Nothing here checks that start comes before end or
 * that an interval falls on its day.
 */
data class MeetingDayIntervals(val day: Long = 0, val intervals: List<MeetingInterval>? = null)

data class MeetingIntervals(val days: List<MeetingDayIntervals>? = null)

data class MeetingScheduledDay(val day: Long = 0, val meetings: Long = 0)

data class MeetingScheduledIntervals(val days: List<MeetingScheduledDay>? = null)

data class MeetingUnavailableInterval(val start: Long = 0, val end: Long = 0)

data class MeetingUnavailableIntervals(val intervals: List<MeetingUnavailableInterval>? = null)
