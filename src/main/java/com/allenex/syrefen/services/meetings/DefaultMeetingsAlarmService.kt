/*
 * Data flows from the current event to its credentials, then to that profile's confirmed meetings,
 * then to their attendees. Each switchMap drops the older stream when its input changes. Every
 * resulting list reaches update(), which schedules reminders for meetings still ahead of their
 * lead time and cancels those it scheduled last time that are now missing. The only state is the
 * scheduled map, and @Synchronized on update() guards it.
 */
package com.allenex.syrefen.services.meetings

import android.content.Context
import com.allenex.syrefen.attendees.data.Attendee2
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.notifications.Notification
import com.allenex.syrefen.services.notifications.NotificationScheduler
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.community.kvalter2017.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Keeps one reminder per confirmed meeting of the open event's profile, [LEAD_MINUTES] before it
 * starts; a meeting cancelled, moved or no longer stored loses or moves its reminder. Tapping the
 * reminder opens the meeting like a meeting push does.
 */
class DefaultMeetingsAlarmService(
    private val context: Context,
    private val events: EventsManager,
    private val credentials: CredentialsRepository,
    private val meetings: MeetingRepository,
    private val attendees: AttendeesDao,
    private val scheduler: NotificationScheduler
) : MeetingsAlarmsService {

    /**
     * Holds the reminders set by the last update(), keyed by notification id; the next update
     * diffs against it to decide what to cancel.
     */
    private var scheduled = emptyMap<String, Notification.Meeting>()

    override fun start() {
        events.observeEvent()
            .switchMap { event ->
                if (event.id == -1L) {
                    // For event id -1, the empty list reaches update(), which then cancels every
                    // reminder scheduled before.
                    return@switchMap Observable.just(emptyList<Pair<Meeting, Attendee2?>>())
                }
                credentials.observeCredentials(event.id)
                    .switchMap { credentials ->
                        meetings.getMeetings(event.id).map(FunctionWrapper { list: List<Meeting> ->
                            list.filter { it.profileId == credentials.profileId && it.status == Meeting.Status.CONFIRMED }
                        })
                    }
                    .switchMap { list ->
                        if (list.isEmpty()) {
                            // Skips the attendee query when there is nothing to look up, but still
                            // emits, so update() clears old reminders.
                            Observable.just(emptyList())
                        } else {
                            // Looks up attendees once per distinct id; a meeting whose attendee is
                            // not found is paired with null and still gets a reminder.
                            attendees.getAttendeesByIds(event.id, list.map { it.attendeeId }.distinct())
                                .map { found -> list.map { meeting -> meeting to found.firstOrNull { it.attendeeId == meeting.attendeeId } } }
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ update(it) }, { Logger.error("Meetings", it) })
    }

    @Synchronized
    private fun update(confirmed: List<Pair<Meeting, Attendee2?>>) {
        val now = System.currentTimeMillis()
        // Keeps only meetings whose reminder time is still ahead. For a meeting at 10:20 with now
        // at 10:10, the reminder would be 10:05, which is past, so the meeting gets none and any
        // earlier reminder is cancelled below.
        val alarms = confirmed
            .filter { (meeting, _) -> meeting.startTime != null && meeting.startTime.time - LEAD_MILLIS > now }
            .associate { (meeting, attendee) ->
                val notification = reminder(meeting, attendee)
                // Scheduling again under the same id replaces the alarm, so a moved meeting just
                // gets the new time.
                scheduler.schedule(notification, Date(requireNotNull(meeting.startTime).time - LEAD_MILLIS))
                // The id is built from the event and meeting ids, so duplicate entries for one
                // meeting collapse into one map entry, and the last one wins.
                notification.id to notification
            }

        (scheduled - alarms.keys).values.forEach { scheduler.cancel(it) }
        // Replaced only after the cancels, so the next update diffs against exactly what is
        // scheduled now.
        scheduled = alarms
        Logger.info("Meetings", "${alarms.size} meeting reminder(s) scheduled")
    }

    private fun reminder(meeting: Meeting, attendee: Attendee2?): Notification.Meeting {
        // A missing attendee gives empty names rather than null, as the payload's name fields are
        // non-null.
        val firstName = attendee?.firstName.orEmpty()
        val lastName = attendee?.lastName.orEmpty()
        // The id ties the alarm, the shown notification and cancel() together; for example, event
        // 3 and meeting 42 give meeting-3-42.
        return Notification.Meeting(
            "meeting-${meeting.eventId}-${meeting.id}",
            context.getString(R.string.meeting_alarm, joinNames(firstName, lastName), LEAD_MINUTES),
            Notification.Recipient(meeting.eventId, meeting.profileId),
            Notification.Meeting.Payload(
                Notification.Meeting.MeetingInfo(
                    meeting.id,
                    meeting.status.name.lowercase(),
                    meeting.subject,
                    meeting.startTime,
                    meeting.updatedDate,
                    Notification.Meeting.Attendee(
                        meeting.attendeeId,
                        attendee?.uuid.orEmpty(),
                        meeting.attendeeId,
                        firstName,
                        lastName,
                        attendee?.company,
                        attendee?.position,
                        attendee?.thumbnail
                    ),
                    Notification.Meeting.Location(meeting.locationId, meeting.locationName, meeting.locationTableName)
                )
            )
        )
    }

    companion object {
        /**
         * Also fills the minutes into the reminder text; LEAD_MILLIS works out to 15 × 60 000 =
         * 900 000 ms.
         */
        const val LEAD_MINUTES = 15L
        private val LEAD_MILLIS = TimeUnit.MINUTES.toMillis(LEAD_MINUTES)
    }
}
