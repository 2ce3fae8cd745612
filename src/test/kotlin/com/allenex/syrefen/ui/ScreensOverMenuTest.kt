package com.allenex.syrefen.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.sessions.ScheduleKey
import com.allenex.syrefen.ui.sessions.SessionKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import kotlin.math.abs

/**
 * From the app's start: the event's details and the sign-in read clearly, and the screens opened
 * from the menu (which stays beneath them) cover it, with visible navigation icons and labelled controls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensOverMenuTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun screensCoverTheMenuWithReadableTextsAndIcons() {
        val run = AppRun().start()
        run.waitFor("the privacy policy") { run.top() is PrivacyPolicyKey }
        run.click(run.activity.findViewById(R.id.policy_accept))
        run.waitFor("the event list") { "Kvalter Community Forum" in run.texts() }
        run.tap("Kvalter Community Forum")
        run.waitFor("the event's details") { run.top() is EventKey && "Register" in run.texts() }
        // The title and dates stand out on the event's dark colour.
        run.shown { it.text == "Kvalter Community Forum" || " – " in it.text }.forEach { assertStandsOut(it.currentTextColor, it) }

        run.tap("Register")
        run.requestPin("Sokolov", "Dmitry Sokolov", "By SMS", "+79990000021")
        run.assertCovers()
        // The chosen country's code shows on its button.
        val country = run.activity.findViewById<Button>(R.id.authRequestPinCountryButton)
        assertEquals("+7", country.text.toString())
        assertStandsOut(country.currentTextColor, country)
        val pin = run.pinSentTo("+79990000021") { run.tap("Send the PIN") }
        run.waitFor("the PIN entry") { "The PIN was sent to" in run.texts() }
        run.type(R.id.authEnterPinEditText, pin)
        run.waitFor("the event's menu") { run.top() is MenuKey && "Schedule" in run.texts() }

        run.open("Schedule") { "Skip" in run.texts() }
        run.tap("Skip")
        run.waitFor("the schedule") { run.top() is ScheduleKey && run.texts().any { "Opening keynote" in it } }
        run.assertCovers()
        run.tap(run.texts().first { "Opening keynote" in it })
        run.waitFor("the session") { run.top() is SessionKey && "Main hall" in run.texts() }
        run.assertCovers()
        // The favourite control says what it does.
        val favorite = run.screen().all().filterIsInstance<ToggleButton>().single()
        assertEquals("Add to favorites", favorite.text.toString())
        // The location's map, in the maps' own theme.
        run.tap("Main hall")
        run.waitFor("the location's map") { run.top() is LocationMapKey }
        run.assertCovers()
        run.backToMenu()

        run.open("Speakers") { "Boris Lebedev" in run.texts() }
        run.tap("Boris Lebedev")
        run.waitFor("the speaker's details") { run.top() is AttendeeKey }
        run.assertCovers()
        run.backToMenu()

        run.open("Maps") { "Venue" in run.texts() }
    }

    /** Taps the menu's [item] and checks the screen it opens once [shown]. */
    private fun AppRun.open(item: String, shown: () -> Boolean) {
        waitFor("the menu's $item") { item in texts() }
        tap(item)
        waitFor(item) { top() !is MenuKey && shown() }
        assertCovers()
    }

    private fun AppRun.backToMenu() {
        while (top() !is MenuKey) {
            val from = top()
            activity.onBackPressed()
            waitFor("back from $from") { top() != from }
        }
    }

    private fun AppRun.screen(): View = activity.findViewById<ViewGroup>(R.id.root_content_container).let { it.getChildAt(it.childCount - 1) }

    /** The top screen hides the menu beneath it, and its toolbars' navigation icons stand out. */
    private fun AppRun.assertCovers() {
        val screen = screen()
        assertEquals("$screen's background", PixelFormat.OPAQUE, screen.background?.opacity)
        screen.all().filterIsInstance<Toolbar>().filter { it.isShown && it.navigationIcon != null }
            .forEach { assertStandsOut(painted(it.navigationIcon!!), it) }
    }

    private fun AppRun.shown(which: (TextView) -> Boolean) =
        activity.window.decorView.all().filterIsInstance<TextView>().filter { it.isShown && which(it) }.also { assertTrue(it.isNotEmpty()) }

    /** The most opaque colour [icon] paints. */
    private fun painted(icon: Drawable): Int {
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .maxByOrNull { Color.alpha(it) }!!
    }

    /** [color] differs clearly in lightness from the colour [view] stands on (the first colour background from it up). */
    private fun assertStandsOut(color: Int, view: View) {
        val backdrop = generateSequence(view) { it.parent as? View }.firstNotNullOf { (it.background as? ColorDrawable)?.color }
        assertTrue("${Integer.toHexString(color)} on ${Integer.toHexString(backdrop)} in $view",
            Color.alpha(color) > 0x80 && abs(Color.luminance(color) - Color.luminance(backdrop)) > 0.4)
    }
}
