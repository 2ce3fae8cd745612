package com.allenex.syrefen

import org.junit.After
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
 * (saved as target/menu.png).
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
        AppRun().start().signIn(start = File("target/start.png")).screenshot(File("target/menu.png"))
    }
}
