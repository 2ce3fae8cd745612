package com.allenex.syrefen

import android.widget.TextView
import androidx.core.graphics.ColorUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The app starts as a new user starts it, against the stand-in servers: the splash, the privacy
 * policy, the server's event list (saved as target/start.png), the event's details; opening it
 * downloads the event, the user signs in by a PIN sent by e-mail and the event's menu appears
 * (saved as target/menu.png), its labels readable on its background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aNewUserPicksTheEventSignsInAndGetsItsMenu() {
        val app = AppRun().start().signIn(start = File("target/start.png"))
        val menu = app.screenshot(File("target/menu.png"))

        // A label's colour against the background's (the screen's corner), by WCAG's contrast ratio for text.
        val label = app.activity.window.decorView.all().first { it is TextView && it.text == "Schedule" } as TextView
        val background = menu.getPixel(2, menu.height - 2)
        assertTrue(ColorUtils.calculateContrast(label.currentTextColor, background) >= 4.5)
    }
}
