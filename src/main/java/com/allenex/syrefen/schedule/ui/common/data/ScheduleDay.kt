/*
 * Groups sessions into schedule days and decides how day labels are formatted. groupedByDay
 * truncates each start time to GMT midnight and buckets sessions by that date. It sorts the days,
 * then the sessions inside each day, and moves early-morning sessions onto the previous adjacent
 * day. Days left empty are dropped, and an empty result becomes one empty day dated now.
 * useMonthFormatForDays then inspects such a list.
 */
package com.allenex.syrefen.schedule.ui.common.data

import com.allenex.syrefen.schedule.data.model.Session
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * One day of the schedule and the sessions shown under it.
 */
internal class ScheduleDay(val date: Date) {
    /**
     * Mutable so grouping and merging can move sessions between days after the day is created.
     */
    val sessions: MutableList<Session> = mutableListOf()
}

/**
 * Midnight of the date's day. Sessions' and advertisements' dates are the event's wall clock read
 * as GMT, so their day is the event's on every device.
 */
internal fun Date.truncateToDay(): Date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).let {
    it.time = this
    it[Calendar.HOUR_OF_DAY] = 0
    it[Calendar.MINUTE] = 0
    it[Calendar.SECOND] = 0
    it[Calendar.MILLISECOND] = 0
    it.time
}

/**
 * Returns true for a single day, or when any day is more than two days after the previous one or
 * falls in a different month than the first day; an empty list gives false. For example, the 30th
 * followed by the 1st is one day apart but changes month, so the result is true.
 */
internal fun List<ScheduleDay>.useMonthFormatForDays(): Boolean {
    if (size == 1) {
        return true
    }

    var previous = 0L
    var month = -1
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
    var shouldUseMonthFormat = false

    for (day in this) {
        calendar.time = day.date

        val dayMillis = day.date.time
        val dayMonth = calendar[Calendar.MONTH]

        when {
            previous == 0L && month == -1 ->
                month = dayMonth

            // A day within two days of the previous one and in the first day's month keeps the
            // short format.
            Math.abs(dayMillis - previous) <= TimeUnit.DAYS.toMillis(2) && dayMonth == month -> {
            }

            else -> {
                shouldUseMonthFormat = true
                break
            }
        }

        previous = dayMillis
    }

    return shouldUseMonthFormat
}

internal fun List<Session>.groupedByDay(): List<ScheduleDay> {
    val days = mutableListOf<ScheduleDay>()

    this.forEach { session ->
        val date = session.startTime.truncateToDay()

        // A linear search per session keeps days in first-seen order until the sort below.
        val foundDay = days.firstOrNull { it.date == date }

        if (foundDay != null) {
            foundDay.sessions.add(session)
        } else {
            days.add(
                ScheduleDay(date).also {
                    it.sessions.add(session)
                }
            )
        }
    }

    // Sorting by date must happen before merging, which pairs neighbouring entries.
    days.sortBy { it.date }

    days.sortContent()
    days.mergeCloseDays()

    // Merging can empty a day, hence the filter; an empty input yields one empty day rather than
    // an empty list.
    return days.filter { it.sessions.isNotEmpty() }
        .ifEmpty { listOf(ScheduleDay(Date())) }
}

// Moves sessions that start within three hours after the beginning of a day to the preceding adjacent day.
private fun MutableList<ScheduleDay>.mergeCloseDays() {
    if (size > 1) {
        // Only consecutive days at most one day apart pair up. For example, a session at 02:00 GMT
        // on the 6th moves to the 5th, but stays put if the previous day is the 3rd. Moved
        // sessions are appended to the earlier day without re-sorting, since sortContent already
        // ran.
        zipWithNext()
            .filter { (first, second) ->
                second.date.time - first.date.time <= TimeUnit.DAYS.toMillis(1)
            }
            .forEach { (first, second) ->
                second.sessions.filter { it.startTime.time - second.date.time <= TimeUnit.HOURS.toMillis(3) }
                    .forEach { second.sessions.remove(it); first.sessions.add(it); }
            }
    }
}

private fun MutableList<ScheduleDay>.sortContent() {
    this.forEach {
        // Sessions are ordered by start time, with end time and then title breaking ties.
        it.sessions.sortWith(compareBy(
            { it.startTime },
            { it.endTime },
            { it.title }
        ))
    }
}
