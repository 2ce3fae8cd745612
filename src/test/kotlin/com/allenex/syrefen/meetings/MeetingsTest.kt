/*
 * Checks the meetings flow against an in-process stub server, from two signed-in sides, profiles
 * 23 and 22, in event `e`. Each `Side` has its own token, registered as a server session, and its
 * own in-memory meetings database, so the two sides' stored meetings stay apart. Requests carry
 * whatever `config.token` holds, so every step sets the token of the side that acts before it
 * calls the API. `update` pulls a side's meetings from the server into its repository and returns
 * one status. `show` swaps Koin definitions so a screen runs as that side, and `await` polls the
 * main looper. Koin and the default time zone are restored after each test.
 */
package com.allenex.syrefen.meetings

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.room.Room
import com.allenex.syrefen.all
import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.AttendeesMeetingsInteractor
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.fake
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.Meeting.Status
import com.allenex.syrefen.meetings.data.MeetingBadgeSource
import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.meetings.ui.intervals.MeetingsIntervals
import com.allenex.syrefen.meetings.ui.list.Meetings
import com.allenex.syrefen.meetings.ui.list.MeetingsListNavigator
import com.allenex.syrefen.multievent.data.DefaultEventInfo
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.locale.AppLocale
import com.allenex.syrefen.services.locale.AppLocaleManager
import io.reactivex.Maybe
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Session
import stubs.server.StubServer
import stubs.server.iso
import java.text.DateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.util.Date
import java.util.TimeZone

/** Meetings asked for, confirmed and cancelled on the server, as each side's stored meetings show them. */
@RunWith(RobolectricTestRunner::class)
class MeetingsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh server whose
     * store maps session tokens to an event and a profile.
     */
    private val server = StubServer.start()
    /**
     * The tests change this object's token before each server call to choose which side is acting.
     */
    private val config = ClientConfig("https://api.example/", null)
    /**
     * Koin is started in a field initializer, so every test instance has its own context;
     * `tearDown` must stop it, or the next `startKoin` fails because an application is already
     * started.
     */
    private val koin = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/")); modules(listOf(apiModule, meetingsModule)) }.koin
    private val api = koin.get<ApiFacade>().meetingsApi
    /**
     * The event id used for sessions, for mapping the server's meetings and for reading the stored
     * ones.
     */
    private val e = 1001L

    /**
     * One signed-in profile: its token, a fake profile repository that answers `getProfileId`, and
     * a private in-memory database; main-thread queries are allowed because the test blocks on the
     * main thread.
     */
    private class Side(val profileId: Long) {
        val token = "token-$profileId"
        val profiles = fake<ProfileRepository>("getProfileId" to Observable.just(profileId))
        val repository = MeetingRepository(Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MeetingsDatabase::class.java)
            .allowMainThreadQueries().build().getMeetingDao())
    }

    /**
     * Registers the token with the server as profile 23 in event `e`; `other` below does the same
     * for profile 22.
     */
    private val me = Side(23).also { server.store.sessions[it.token] = Session(e, 23) }
    private val other = Side(22).also { server.store.sessions[it.token] = Session(e, 22) }

    /**
     * Saved because the free-hours test changes the process-wide default zone.
     */
    private val device = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(device)
        stopKoin()
    }

    /** What the update does: the profile's meetings from the server replace the stored ones; the status of the one with [with]. */
    private fun Side.update(with: Long): Status? {
        // The meetings returned are the ones visible to this token's session.
        config.token = token
        val meetings = MeetingMapper.toMeetingsById(api.getMeetings(profileId, token).blockingGet(), profileId, e)
        // `andThen` starts the save only after the delete completes, and `blockingAwait` finishes
        // both before the read below.
        repository.deleteMeetings(meetings.keys, e).andThen(repository.saveMeetings(meetings.values)).blockingAwait()
        // `singleOrNull` gives null both when there is no meeting with that attendee and when
        // there are two or more, so a duplicate fails the assertion instead of passing unnoticed.
        return repository.getMeetings(e).blockingFirst().singleOrNull { it.attendeeId == with }?.status
    }

    @Test
    fun meetingIsRequestedConfirmedAndCancelled() {
        config.token = me.token
        // Asks the server for a free slot between profiles 23 and 22; both ends are turned into
        // ISO strings for the request.
        val slot = koin.get<MobileApi>().suggestMeetingTime(23, 22, null).blockingGet()
        val (start, end) = listOf(slot.startDate!!, slot.endDate!!).map { iso(it.time) }
        // `asked` is kept because the cancel at the end needs its id.
        val asked = api.createMeeting(MeetingCreateRequest(22, start, end, slot.placeId, "Coffee?")).blockingGet().meeting!!
        // The same meeting seen from both sides: the one who asked waits, and the one invited must
        // answer.
        assertEquals(Status.WAIT_CONFIRMATION, me.update(22))
        assertEquals(Status.NEED_CONFIRMATION, other.update(23))
        // The badge reads profile 22's repository, so it counts the one meeting that still needs
        // that side's answer.
        val badge = MeetingBadgeSource(e, other.profiles, other.repository)
        assertEquals(Badge.Value(1), badge.observeBadge().blockingFirst())
        assertTrue(AttendeeField(23, Status.NEED_CONFIRMATION) in AttendeesMeetingsInteractor(other.repository).getFields(22).blockingGet())

        // The invited attendee asks back for the same time: the meeting is confirmed on both sides.
        config.token = other.token
        // No place and no message are sent back; only the same attendee and time are needed.
        api.createMeeting(MeetingCreateRequest(23, start, end, null, null)).blockingGet()
        assertEquals(Status.CONFIRMED, other.update(23))
        // Once confirmed, nothing needs an answer, so the count of 1 drops to no badge.
        assertEquals(Badge.None, badge.observeBadge().blockingFirst())
        assertEquals(Status.CONFIRMED, me.update(22))

        config.token = me.token
        // The cancel comes from the side that asked, by the id of its request.
        api.cancelMeeting(asked.id).blockingGet()
        assertEquals(Status.CANCELED, me.update(22))
        assertEquals(Status.CANCELED, other.update(23))
    }

    @Test
    fun meetingsFileOfAnEarlierAppVersionOpensEmptyForTheNextUpdate() {
        val context = RuntimeEnvironment.getApplication()
        // Writes a bare SQLite file marked version 3 under the name the database will open.
        // `mkdirs` is needed because the databases folder may not exist yet, and `use` closes the
        // file before Room opens it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("meetings-v3.db").apply { parentFile!!.mkdirs() }, null).use { it.version = 3 }

        val stored = MeetingRepository(MeetingsDatabase.create(context, "meetings-v3.db").getMeetingDao())
        // Opening must give an empty list rather than fail on the version 3 file.
        assertEquals(emptyList<Meeting>(), stored.getMeetings(e).blockingFirst())
    }

    /** Shows a meetings screen as [side], signed in, the way the networking screen and the settings key do. */
    private fun Side.show(screen: (android.content.Context) -> View): View {
        config.token = token
        val signedIn = CredentialsRepository.Credentials(profileId, token)
        // `override = true` lets these definitions replace the started ones, so the screen reads
        // this side's repository and credentials and gets no attendees.
        loadKoinModules(module(override = true) {
            single { repository }
            single { fake<CredentialsRepository>("observeCredentials" to Observable.just(signedIn), "getCurrentCredentials" to Maybe.just(signedIn)) }
            single { fake<AttendeesDao>("getAttendeesByIds" to Observable.just(emptyList<Any>())) }
            single<EventInfo> { DefaultEventInfo(get(), "YOUR_APP_PUBLIC_ID", fake<AppLocaleManager>("current" to AppLocale("en"))) }
        })
        // `setup()` takes the activity through create, start and resume before the view is
        // attached.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return screen(activity).also { activity.setContentView(it) }
    }

    /**
     * Each round idles the main looper so posted work runs, then tries `find`, then sleeps 50 ms,
     * for up to 10 s; the failure message carries the latest toast so an error shown to the user
     * appears in the report.
     */
    private fun <T> await(find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun meetingsListShowsTheRequestAndItsAnswersChangeIt() {
        config.token = me.token
        val slot = koin.get<MobileApi>().suggestMeetingTime(23, 13, null).blockingGet()
        // The message "Tea?" is what `row` looks for in the list.
        api.createMeeting(MeetingCreateRequest(13, iso(slot.startDate!!.time), iso(slot.endDate!!.time), slot.placeId, "Tea?")).blockingGet()
        // A third side, profile 13, is registered on the spot and shown the meetings list as the
        // invited attendee.
        val view = Side(13).also { server.store.sessions[it.token] = Session(e, 13) }.show { koin.get<Meetings.ViewFactory>().createView(it, e, fake<MeetingsListNavigator>(), fake<AuthNavigator>()) }

        /** The row of the new request: its details, its status, its buttons. */
        fun row() = view.all().filterIsInstance<ViewGroup>().firstOrNull { g -> (g.getChildAt(0) as? TextView)?.text?.contains("Tea?") == true }
        // Waits until the row's second child reads exactly `text`.
        fun status(text: String) = await { row()?.takeIf { (it.getChildAt(1) as TextView).text == text } }
        // `single` fails if the row has no button with that label or more than one.
        fun press(label: String) = row()!!.all().single { it is Button && it.text == label }.performClick()

        status("Waits for your answer")
        press("Confirm")
        status("Confirmed")
        press("Cancel meeting")
        status("Cancelled")
        // After the cancel, no answer is left to give, so the row has no buttons.
        assertTrue(row()!!.all().none { it is Button })
    }

    @Test
    fun freeHoursLoadInTheEventsOwnDaysAndAChangeIsSentBack() {
        // On a device far west of the event (Moscow) the days and hours are still the event's.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        // Shown as profile 22, whose free hours the server answers for.
        val view = other.show { koin.get<MeetingsIntervals.ViewFactory>().create(it, e) }
        // Waits for the hour boxes to load and takes the last one.
        val hour = await { view.all().filterIsInstance<CheckBox>().lastOrNull() }
        // A checked box marks a free hour.
        assertTrue(hour.isChecked)
        // The event's last day (two days after today in Moscow) and its first meeting hour, 10:00 to 11:00 there.
        val moscow = TimeZone.getTimeZone("Europe/Moscow")
        val last = LocalDate.now(moscow.toZoneId()).plusDays(2)
        // Formats a Moscow wall-clock time on `last` with the formatter set to Moscow, so the
        // expected text does not depend on the device zone.
        fun at(format: DateFormat, time: String) =
            format.apply { timeZone = moscow }.format(Date.from(last.atTime(LocalTime.parse(time)).atZone(moscow.toZoneId()).toInstant()))
        val time = DateFormat.getTimeInstance(DateFormat.SHORT)
        // `takeLast(9).take(2)` picks the ninth and eighth texts from the end: the day's heading
        // and the first hour range below it.
        assertEquals(listOf(at(DateFormat.getDateInstance(DateFormat.FULL), "12:00"), "${at(time, "10:00")} – ${at(time, "11:00")}"),
            view.all().filterIsInstance<TextView>().map { it.text.toString() }.takeLast(9).take(2))

        // All of profile 22's free intervals on the server, flattened across days.
        val free = { api.getDayIntervals(22).blockingGet().flatMap { it.intervals.orEmpty() } }
        val before = free()
        hour.performClick()
        val after = await { free().takeIf { it != before } }
        // Unchecking the hour takes one hour, 3 600 000 ms, off the end of the last free interval.
        assertEquals(before.last().end - 3600_000, after.last().end)

        hour.performClick()
        // Checking the box again must bring the last interval's end back to where it started.
        await { free().takeIf { it.last().end == before.last().end } }
    }
}
