package com.allenex.syrefen.meetings.ui.intervals

import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.mobile.entities.MeetingDayIntervals
import com.allenex.syrefen.api.mobile.entities.MeetingInterval
import com.allenex.syrefen.api.mobile.entities.operations.MeetingDaysIntervalsRequestSend
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.multievent.data.EventInfo
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The event's meeting days cut into hours, each marked when the signed-in profile is free then;
 * the marked hours are sent back as the profile's free time.
 */
internal class MeetingsIntervalsModel(private val eventId: Long) : KoinComponent {

    private val api by inject<MeetingsApi>()
    private val credentials by inject<CredentialsRepository>()
    private val events by inject<EventInfo>()

    /** An hour of a meeting day ([end] is shorter at the day's end), [free] when the profile takes meetings then. */
    data class Hour(val start: Long, val end: Long, val free: Boolean)

    /** A meeting day, its date and hours read in the event's own [zone]. */
    data class Day(val day: Long, val hours: List<Hour>, val zone: TimeZone)

    /** Nothing while nobody is signed in, as in the meetings list. */
    fun load(): Maybe<List<Day>> =
        credentials.getCurrentCredentials(eventId)
            .filter { it.hasToken }
            .flatMapSingleElement { c -> api.getDayIntervals(c.profileId) }
            .zipWith(api.getAllDayIntervals().zipWith(zone(), ::Pair).toMaybe(), { enabled, (all, zone) ->
                val free = enabled.flatMap { it.intervals.orEmpty() }
                all.map { day ->
                    Day(day.day, day.intervals.orEmpty().flatMap { interval ->
                        (interval.start until interval.end step HOUR).map { start ->
                            val end = minOf(start + HOUR, interval.end)
                            Hour(start, end, free.any { start >= it.start && end <= it.end })
                        }
                    }, zone)
                }
            })
            .subscribeOn(Schedulers.io())

    /** The zone the event's listing gives it; the device's without one. */
    private fun zone(): Single<TimeZone> =
        events.event(eventId).map { it.timeZone ?: TimeZone.getDefault() }.toSingle(TimeZone.getDefault())

    /** Sends the free hours of each day, hours that follow each other joined into one interval. */
    fun save(days: List<Day>): Completable =
        api.sendDaysIntervals(MeetingDaysIntervalsRequestSend(days.mapNotNull { day ->
            val intervals = day.hours.filter { it.free }.fold(mutableListOf<MeetingInterval>()) { joined, hour ->
                val last = joined.lastOrNull()
                if (last != null && last.end == hour.start) joined[joined.size - 1] = last.copy(end = hour.end)
                else joined += MeetingInterval(hour.start, hour.end)
                joined
            }
            if (intervals.isEmpty()) null else MeetingDayIntervals(day.day, intervals)
        })).subscribeOn(Schedulers.io())

    companion object {
        private val HOUR = TimeUnit.HOURS.toMillis(1)
    }
}
