/*
 * Turns a meeting push into stored data and a system notification, and routes a tap on that
 * notification to the meeting screen. On arrival, the payload becomes a Meeting and the
 * notification id is recorded. The attendee is then looked up or inserted, the meeting is saved,
 * and only after that is the notification shown. On a tap, the profile found for the event and the
 * event currently observed must both match the notification before a Flow key is set; any mismatch
 * shows an alert built from the event's login text. Lookups run on the io scheduler, and each UI
 * step switches to the main thread itself.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.notifications.data.Notification as Notification2
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.ui.attendees.AttendeeKey
import flow.Flow
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.community.kvalter2017.R

/**
 * Holds no mutable state of its own; each handler call starts fresh Rx subscriptions against the
 * injected repositories and managers.
 */
class NotificationHandlerMeeting(private val events: EventsManager,
                                 private val eventInfo: EventInfo,
                                 private val attendees: AttendeesDao,
                                 private val profiles: ProfileRepository,
                                 private val notifications: NotificationsRepository,
                                 private val meetings: MeetingRepository,
                                 private val notificationsPresenter: NotificationsPresenter,
                                 private val locales: AppLocales)
    : NotificationHandler<Notification.Meeting> {

    override fun handleSystemNotification(context: Context, notification: Notification.Meeting) {
        // Nothing happens unless extra has both ids and createMeeting returns non-null, so a
        // notification with an unparsable status leaves no trace. The repository add is a separate
        // subscription and is not ordered with the attendee chain. For a meeting with attendeeId
        // 42, the stored component id is "MeetingNotificationComponentId42". The fallback attendee
        // record is built when the chain is assembled but inserted only when the lookup is empty.
        // A found attendee keeps its stored id and thumbnail but takes its name from the payload.
        // Any error in the lookup, insert or save is logged under "Notifications", and no
        // notification is shown.
        notification.extra?.profileId?.let { profileId ->
            notification.extra?.eventId?.let { eventId ->
                createMeeting(notification, profileId, eventId)?.let { meeting ->

                    // Keeping it in a repository
                    notifications.add(Notification2(notification.id, "MeetingNotificationComponentId${meeting.attendeeId}"))
                            .subscribe()

                    // Searching for an existing or inserting a new attendee
                    attendees.findAttendeeInMeeting(eventId, notification.payload.meeting.attendee.id)
                            .map { attendee ->
                                MeetingData(
                                        meeting,
                                        attendee.attendeeId,
                                        joinNames(
                                                notification.payload.meeting.attendee.firstName,
                                                notification.payload.meeting.attendee.lastName),
                                        attendee.thumbnail
                                )
                            }
                            .switchIfEmpty(
                                    Single.just(createAttendeeRecord(notification, eventId))
                                            .flatMap { attendee ->
                                                attendees.insertAttendees(listOf(attendee))
                                                        .toSingleDefault(
                                                                MeetingData(
                                                                        meeting,
                                                                        attendee.attendeeId,
                                                                        joinNames(attendee.firstName, attendee.lastName),
                                                                        attendee.thumbnail
                                                                )
                                                        )
                                            }
                            )
                            .flatMap { meetingData ->
                                // Storing the meeting
                                meetings.saveMeeting(eventId, meetingData.attendeeId, meetingData.meeting.id, meetingData.meeting)
                                        .andThen(Single.just(meetingData))
                            }
                            .subscribeOn(Schedulers.io())
                            .subscribe({ meetingData ->
                                notificationsPresenter.showNotification(notification) { builder ->
                                    builder.setMessage(
                                            context,
                                            meetingData.attendeeFullName,
                                            notification.title,
                                            System.currentTimeMillis(),
                                            meetingData.attendeeTitle
                                    )
                                }
                            }) { error ->
                                Logger.error("Notifications", error)
                            }
                }
            }
        }
    }

    override fun openNotification(context: Context, notification: Notification.Meeting) {
        // A missing profile becomes -1 via toSingle, so the check passes only when a profile
        // exists and equals the notification's. For example, stored 7 with notification 7 goes on
        // to the details path, while notification 9 or no stored profile shows the alert. There is
        // no observeOn here, so each branch is responsible for moving to the main thread.
        notification.extra?.eventId?.let { eventId ->
            notification.extra?.profileId?.let { profileId ->

                // Verifying the active profile
                profiles.findProfile(eventId)
                        .map { it.profileId }
                        .toSingle(-1L)
                        .map { activeProfileId -> activeProfileId != -1L && activeProfileId == profileId }
                        .subscribeOn(Schedulers.io())
                        .subscribe { activeProfile ->
                            if (activeProfile) {
                                // The profile matched, but the event must still be the one
                                // currently active, so the details path checks it again.
                                openAttendeeDetails(context, notification)
                            } else {
                                showEventAlert(context, eventId)
                            }
                        }
            }
        }
    }

    private fun openAttendeeDetails(context: Context, notification: Notification.Meeting) {
        // Only the first emission of observeEvent is taken. If the stream completes without one,
        // first(-1L) yields -1, which fails the comparison.
        notification.extra?.eventId?.let { eventId ->
            events.observeEvent()
                    .map { it.id }
                    .first(-1L)
                    .map { activeEventId -> activeEventId == eventId }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { activeProfile ->
                        if (activeProfile) {
                            val flow = Flow.get(context)
                            // The key targets the payload attendee with the ATTENDEE role and
                            // opens the MEETING tab, using the same joined name as the stored
                            // record.
                            flow.set(
                                    AttendeeKey(
                                            eventId,
                                            notification.payload.meeting.attendee.id,
                                            joinNames(notification.payload.meeting.attendee.firstName,
                                                    notification.payload.meeting.attendee.lastName),
                                            AttendeeRole.ATTENDEE,
                                            AttendeeDetailsTab.Type.MEETING
                                    )
                            )
                        } else {
                            // An event mismatch leads to the same alert as a profile mismatch.
                            showEventAlert(context, eventId)
                        }
                    }
        }
    }

    private fun showEventAlert(context: Context, eventId: Long) {
        // A Maybe lookup. When no event is found, toSingle falls back to the empty-login message,
        // so an alert is shown in every completed case.
        eventInfo.event(eventId)
                .map { event ->
                    event.loginText.let {
                        when {
                            // Both null and "" count as no login text.
                            it.isNullOrEmpty() -> {
                                context.resources.getString(R.string.meetings_alert_error_event_login_empty)
                            }

                            else -> {
                                // The event's login text is inserted into the formatted alert
                                // message.
                                context.resources.getString(R.string.meetings_alert_error_event_login, event.loginText)
                            }
                        }
                    }
                }
                .toSingle(context.resources.getString(R.string.meetings_alert_error_event_login_empty))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { errorText ->
                    AlertDialog.Builder(context)
                            .setMessage(errorText)
                            .setPositiveButton(R.string.common_ok, null)
                            .show()
                }
    }

    /**
     * The status is parsed first because the Meeting needs a non-null status; every other field is
     * copied from the payload and the given ids.
     */
    private fun createMeeting(notification: Notification.Meeting, profileId: Long, eventId: Long): Meeting? {
        val status = MeetingMapper.parseStatus(notification.payload.meeting.status)
        return if (status != null) {
            // A missing creationDate becomes Date(0), the epoch, and lastSeenDate starts null. The
            // location details string is stored as locationTableName.
            Meeting(
                    notification.payload.meeting.id,
                    eventId,
                    notification.payload.meeting.attendee.id,
                    profileId,
                    status,
                    notification.payload.meeting.message,
                    notification.payload.meeting.date,
                    updatedDate = notification.payload.meeting.creationDate ?: Date(0),
                    lastSeenDate = null,
                    locationId = notification.payload.meeting.location.id,
                    locationName = notification.payload.meeting.location.name,
                    locationTableName = notification.payload.meeting.location.details
            )
        } else {
            // Null tells handleSystemNotification to drop the notification entirely, with no
            // repository write and nothing shown.
            null
        }
    }

    /**
     * Builds a local attendee from the payload only, in the app's locale. The role is fixed to ATTENDEE and both
     * boolean flags start false.
     */
    private fun createAttendeeRecord(notification: Notification.Meeting, eventId: Long): Attendee2 =
            Attendee2.Impl(
                    notification.payload.meeting.attendee.recordId,
                    notification.payload.meeting.attendee.id,
                    eventId,
                    locales.current().code,
                    notification.payload.meeting.attendee.firstName,
                    notification.payload.meeting.attendee.lastName,
                    notification.payload.meeting.attendee.company,
                    notification.payload.meeting.attendee.position,
                    null,
                    null,
                    notification.payload.meeting.attendee.photo,
                    0,
                    com.allenex.syrefen.db.sqldelight.AttendeeRole.ATTENDEE,
                    false,
                    false
            )

    /**
     * Carries the meeting and the resolved attendee values from the lookup-or-insert step through
     * the save to the display step. In both branches, attendeeTitle is filled from the attendee
     * thumbnail and passed as the last setMessage argument.
     */
    class MeetingData(val meeting: Meeting,
                      val attendeeId: Long,
                      val attendeeFullName: String,
                      val attendeeTitle: String?)
}
