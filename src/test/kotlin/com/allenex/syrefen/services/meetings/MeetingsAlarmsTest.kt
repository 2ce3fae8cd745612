/*
 * Checks that DefaultMeetingsAlarmService schedules one AlarmManager reminder for a confirmed
 * meeting and removes it when the same meeting is saved again as cancelled. Meetings live in an
 * in-memory Room repository. The event, credentials and attendee DAO are fakes whose lambdas
 * answer one method name each and throw UnsupportedOperationException for any other, so an
 * unexpected dependency call surfaces as an error. The test saves a meeting, starts the service,
 * then polls the shadow AlarmManager until its alarm list reaches the expected size.
 */
package com.allenex.syrefen.services.meetings

import android.app.AlarmManager
import android.content.Context
import androidx.room.Room
import com.allenex.syrefen.attendees.data.Attendee2
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.notifications.Notification
import com.allenex.syrefen.services.notifications.NotificationSchedulerImpl
import com.allenex.syrefen.waitUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MeetingsAlarmsTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * allowMainThreadQueries lets the test's blocking calls run on its own thread without Room's
     * main-thread check rejecting them.
     */
    private val repository = MeetingRepository(Room.inMemoryDatabaseBuilder(context, MeetingsDatabase::class.java)
        .allowMainThreadQueries().build().getMeetingDao())

    private val event = fake<EventSnapshot> { name, _ -> if (name == "getId") 1001L else throw UnsupportedOperationException(name) }
    private val events = fake<EventsManager> { name, _ -> if (name == "observeEvent") Observable.just(event) else throw UnsupportedOperationException(name) }
    private val credentials = fake<CredentialsRepository> { name, _ ->
        if (name == "observeCredentials") Observable.just(CredentialsRepository.Credentials(23, "token")) else throw UnsupportedOperationException(name) }
    private val attendees = fake<AttendeesDao> { name, _ ->
        if (name == "getAttendeesByIds") Observable.just(listOf(Attendee2("u22", 22, 1001, "ru-RU", "Boris", "Petrov", null, null, null, null, null, AttendeeRole.ATTENDEE, false, false)))
        else throw UnsupportedOperationException(name) }

    /**
     * Uses event 1001 and ids 22 and 23, the same ids the fakes answer with, so the service's
     * lookups line up.
     */
    private fun meeting(status: Meeting.Status, start: Long) =
        Meeting(5, 1001, 22, 23, status, "Coffee?", Date(start), updatedDate = Date(), lastSeenDate = null, locationId = 1, locationName = "Hall A", locationTableName = "Table 3")

    /**
     * Polls until the shadow holds exactly count alarms; reaching 0 after a cancellation therefore
     * means the alarm was removed, not merely never added.
     */
    private fun awaitAlarms(count: Int) = waitUntil(idle = false) { alarms.scheduledAlarms.size == count }

    @Test
    fun confirmedMeetingGetsAReminderUntilItIsCancelled() {
        // One hour ahead, so the reminder time is still in the future.
        val start = System.currentTimeMillis() + 3600_000
        repository.saveMeetings(listOf(meeting(Meeting.Status.CONFIRMED, start))).blockingAwait()
        DefaultMeetingsAlarmService(context, events, credentials, repository, attendees, NotificationSchedulerImpl(context)).start()

        awaitAlarms(1)
        val alarm = alarms.scheduledAlarms.single()
        // The reminder fires 15 minutes before the start. For example, start = now + 3,600,000 ms
        // gives a trigger of now + 2,700,000 ms.
        assertEquals(start - 15 * 60_000, alarm.triggerAtTime)
        // The alarm's saved intent holds a bundle under "notification", which in turn holds the
        // parcelable Notification under the same key. The cast fails unless it is a Meeting.
        val reminder = shadowOf(alarm.operation).savedIntent.getBundleExtra("notification")!!.getParcelable<Notification>("notification") as Notification.Meeting
        assertEquals("Meeting with Boris Petrov in 15 minutes", reminder.title)
        // eventId comes from the event fake, profileId from the credentials, and the attendee id
        // from the stored meeting.
        assertEquals(listOf(1001L, 23L, 22L), listOf(reminder.extra!!.eventId, reminder.extra!!.profileId, reminder.payload.meeting.attendee.id))

        // Meeting 5 is saved again with CANCELED status; the test expects the alarm to go.
        repository.saveMeetings(listOf(meeting(Meeting.Status.CANCELED, start))).blockingAwait()
        awaitAlarms(0)
        // No alarm is left pending at all.
        assertNull(alarms.nextScheduledAlarm)
    }
}
