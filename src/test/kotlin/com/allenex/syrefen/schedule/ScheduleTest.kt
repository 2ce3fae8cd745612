package com.allenex.syrefen.schedule

import android.text.format.DateFormat
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.ui.sessions.ScheduleKey
import com.allenex.syrefen.ui.sessions.SessionKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone

/**
 * The schedule from the app's start, signed in as attendees of the server's participant groups:
 * Dmitry Sokolov is in group 1 (the ad's and Networking's group), Elena Volkova in group 2.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleTest {

    private val zone = TimeZone.getDefault()

    /** The device is where the event is. */
    @Before
    fun setUp() = TimeZone.setDefault(TimeZone.getTimeZone(EVENT_ZONE))

    @After
    fun tearDown() {
        stopKoin()
        TimeZone.setDefault(zone)
    }

    private fun AppRun.shown() = activity.window.decorView.all().filter { it.isShown }

    /** The rows of the shown list, times with plain spaces. */
    private fun AppRun.rows() = texts().dropWhile { it != "Filter by tags" }.drop(1).map { it.replace('\u202F', ' ').replace('\u00A0', ' ') }

    /** Taps the shown row whose text holds [text]. */
    private fun AppRun.tapRow(text: String) = click(shown().first { it is TextView && text in it.text }.let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable } })

    private fun AppRun.openSchedule(): AppRun {
        tap("Schedule")
        // The first visit offers the tags to follow.
        waitFor("the tags offered") { "Skip" in texts() }
        tap("Skip")
        waitFor("the schedule") { top() is ScheduleKey && rows().any { "Closing panel" in it } }
        return this
    }

    private fun AppRun.chooseTag(name: String) {
        tap("Filter by tags")
        waitFor("the tags") { name in texts() }
        // A check box has no click listener of its own: performClick toggles it and answers false.
        shown().first { it is CheckBox && it.text == name }.performClick()
        tap("Apply")
    }

    private fun AppRun.search(query: String) = shown().filterIsInstance<EditText>().single().setText(query)

    /** The ids of the sessions the server holds as the signed-in user's favourites, read with the app's own client. */
    private fun onServer() = GlobalContext.get().koin.get<FavoritesApi>().getFavorites(Date(0)).blockingGet()
        .favorites.orEmpty().filter { !it.isDeleted }.map { it.entityId }.toSet()

    /** Stars or unstars a session on its details, and goes back once the server has it. */
    private fun AppRun.star(title: String, id: Long, on: Boolean) {
        tapRow(title)
        waitFor("$title's details") { top() is SessionKey && title in texts() }
        val toggle = shown().filterIsInstance<ToggleButton>().single()
        waitFor("$title's star") { toggle.isChecked != on }
        click(toggle)
        waitFor("$title on the server") { (id in onServer()) == on }
        screenshot(File("target/session.png"))
        activity.onBackPressed()
        waitFor("the schedule") { top() is ScheduleKey && shown().none { it is ToggleButton } }
    }

    /** The event's day [n] after its first, as a day header names it. */
    private fun day(n: Long, app: AppRun) = DateFormat.getLongDateFormat(app.activity).apply { timeZone = TimeZone.getTimeZone(EVENT_ZONE) }
        .format(Date.from(LocalDate.now(ZoneId.of(EVENT_ZONE)).plusDays(n).atStartOfDay(ZoneId.of(EVENT_ZONE)).toInstant()))

    @Test
    fun aGroupOneAttendeeSeesEachDaysSessionsTheAdAndNetworking() {
        // On a device far west of the event, the days and times stay the event's: the ad at the
        // event's midnight stays on its first day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        val app = AppRun().start().signIn()
        assertTrue(app.texts().containsAll(listOf("Networking", "Chats")))

        app.openSchedule().screenshot(File("target/schedule.png"))
        assertEquals(listOf(
            day(0, app), "Partner: Northwind",
            "9:00 AM–9:30 AM  Registration and coffee\nMain hall",
            "10:00 AM–11:00 AM  Opening keynote\nMain hall · Anna Orlova\nKeynote",
            "11:30 AM–12:30 PM  Offline-first Android apps\nRoom A · Carla Diaz, Anna Orlova\nMobile",
            day(1, app),
            "12:00 PM–1:00 PM  Maps and indoor navigation\nMain hall · Carla Diaz\nMobile",
            day(2, app),
            "3:00 PM–4:00 PM  Closing panel\nMain hall · Anna Orlova, Boris Lebedev, Carla Diaz\nKeynote"
        ), app.rows())
    }

    @Test
    fun aGroupTwoAttendeeSeesTheirGroupsSessionsAndASpeakersOnes() {
        val app = AppRun().start().signIn("Volkova", "Elena Volkova", "elena@mail.example")
        assertFalse(app.texts().any { it == "Networking" || it == "Chats" })

        app.openSchedule()
        assertEquals(listOf("Registration and coffee", "Opening keynote", "Design systems workshop", "Maps and indoor navigation", "Closing panel"),
            app.rows().filter { "  " in it }.map { it.substringAfter("  ").substringBefore("\n") })
        assertFalse(app.rows().any { "Partner" in it })

        app.tapRow("Closing panel")
        app.waitFor("the session's speakers") { app.texts().any { it.startsWith("Carla Diaz") } }
        app.tap("Carla Diaz")
        app.waitFor("the speaker's sessions") { "Closing panel" in app.texts() }
        app.screenshot(File("target/speaker.png"))
        assertTrue(app.texts().containsAll(listOf("Maps and indoor navigation", "Closing panel")))
        // The speaker's sessions give the event's time too, as the schedule does.
        assertTrue(app.texts().any { it.replace('\u202F', ' ').endsWith("3:00 PM, Main hall") })
        assertFalse("Offline-first Android apps" in app.texts())
    }

    @Test
    fun tagsFilterTheScheduleAndSearchFindsByWords() {
        val app = AppRun().start().signIn().openSchedule()
        fun titles() = app.rows().filter { "  " in it }.map { it.substringAfter("  ").substringBefore("\n") }

        app.chooseTag("Mobile")
        app.waitFor("the Mobile sessions") { app.top() is ScheduleKey && "Opening keynote" !in titles() }
        // Breaks stay among the chosen tags' sessions.
        assertEquals(listOf("Registration and coffee", "Offline-first Android apps", "Maps and indoor navigation"), titles())
        app.chooseTag("Mobile")
        app.waitFor("every session again") { app.top() is ScheduleKey && "Closing panel" in titles() }

        app.click(app.activity.findViewById(R.id.search))
        app.waitFor("the search") { app.shown().any { it is EditText } }
        app.search("indoor")
        app.waitFor("a session found") { app.texts().any { "Maps and indoor navigation" in it } }
        app.screenshot(File("target/schedule-search.png"))
        assertEquals(1, app.texts().count { "  " in it })
        fun found() = app.texts().filter { "  " in it }.map { it.substringAfter("  ").substringBefore("\n") }
        // A speaker's name (Boris Lebedev's other session is group 2's) and a location's name.
        app.search("Lebedev")
        app.waitFor("Boris Lebedev's session") { found() == listOf("Closing panel") }
        app.search("hall")
        app.waitFor("the Main hall's sessions") { found().toSet() == setOf("Registration and coffee", "Opening keynote", "Maps and indoor navigation", "Closing panel") }
        app.screenshot(File("target/schedule-search-location.png"))
        app.search("zebra")
        app.waitFor("nothing found") { app.texts().none { "  " in it } }
    }

    @Test
    fun starringTwoAndUnstarringOneLeavesTheOtherOnTheFavouritesTabAndTheServer() {
        val app = AppRun().start().signIn().openSchedule()

        app.star("Opening keynote", 2, on = true)
        app.star("Closing panel", 6, on = true)
        app.star("Opening keynote", 2, on = false)

        app.tap("Favorites")
        app.waitFor("the favourites") { app.texts().any { "Closing panel" in it } && app.texts().none { "Opening keynote" in it } }
        app.screenshot(File("target/schedule-favorites.png"))
        // Other tests may leave other favourites of Dmitry's on the server.
        val held = onServer()
        assertTrue(6L in held && 2L !in held)
    }

    companion object {
        private const val EVENT_ZONE = "Europe/Moscow"
    }
}
