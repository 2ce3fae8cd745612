/*
 * Drives the app from a cold start through AppRun with the JVM's default time zone set to Los
 * Angeles: it accepts the privacy policy, opens the event and signs in, then checks the screens it
 * reaches. The event's dates are worked out again in Moscow time and must appear in that form, so
 * a range shifted into the device's zone fails. Send logs in the menu must start a chooser that
 * wraps an e-mail to the support address, and a speaker's link must start an activity with the
 * https form of that link. tearDown restores the saved zone because the test changes the JVM
 * default.
 */
package com.allenex.syrefen.ui

import android.content.Intent
import android.widget.ImageButton
import android.widget.ListView
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File
import java.text.DateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone

/**
 * From the start, on a device far west of the event: the event's details give the event's own
 * days; the menu's Send logs writes to the app's support address; a speaker's VK link opens the
 * speaker's VK page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventDaysAndLinksTest {

    /**
     * Captured when the test instance is created, before the test changes the default, so tearDown
     * can put it back.
     */
    private val device = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(device)
        stopKoin()
    }

    @Test
    fun theEventsDaysAreItsOwnAndItsLinksLeadToTheirPlaces() {
        // Set before the app starts, so every date the app formats uses this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        val run = AppRun().start()
        run.waitFor("the privacy policy") { run.top() is PrivacyPolicyKey }
        run.click(run.activity.findViewById(R.id.policy_accept))
        run.waitFor("the event list") { "Kvalter Community Forum" in run.texts() }
        run.tap("Kvalter Community Forum")
        run.waitFor("the event's details") { run.top() is EventKey && "Register" in run.texts() }
        // The server's event runs three days from today in Moscow.
        val moscow = ZoneId.of("Europe/Moscow")
        // MEDIUM style in Moscow's zone; the expected text matches only while the app formats
        // dates the same way.
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM).apply { timeZone = TimeZone.getTimeZone(moscow) }
        // Noon keeps each day on its calendar date once converted; day(0) is today in Moscow and
        // day(2) is two days later, which gives the three-day range.
        val day = { n: Long -> format.format(Date.from(LocalDate.now(moscow).plusDays(n).atTime(12, 0).atZone(moscow).toInstant())) }
        // On failure, the message lists every text on the screen.
        assertTrue(run.texts().toString(), "${day(0)} – ${day(2)}" in run.texts())
        run.tap("Register")
        run.pinSignIn("Sokolov", "Dmitry Sokolov", "dmitry@mail.example")

        val app = shadowOf(run.activity.application)
        // The menu's ▾ button offers Send logs.
        run.click(run.activity.window.decorView.all().filterIsInstance<ImageButton>().single { it.isShown })
        val items = app.latestPopupWindow.contentView.all().filterIsInstance<ListView>().single()
        // The item is found by its text, so its position in the list can change.
        val send = (0 until items.adapter.count).single { items.adapter.getItem(it).toString() == "Send logs" }
        items.performItemClick(null, send, items.adapter.getItemId(send))
        // The chooser is only peeked at here, so the next line can still take it from the queue.
        run.waitFor("the logs' e-mail") { app.peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val email = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("support@syrefen.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))

        run.tap("Speakers")
        run.waitFor("the speakers") { "Boris Lebedev" in run.texts() }
        run.tap("Boris Lebedev")
        run.waitFor("Boris's VK page") { "vk.com/boris.lebedev" in run.texts() }
        run.tap("vk.com/boris.lebedev")
        // The link shown without a scheme must open as an https address.
        assertEquals("https://vk.com/boris.lebedev", app.nextStartedActivity.dataString)
    }
}
