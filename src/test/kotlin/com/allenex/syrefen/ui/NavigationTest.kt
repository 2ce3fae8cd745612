/*
 * Checks the screen history that Flow keeps for MainActivity, which is built anew before each test
 * after StubServer starts and newProcess runs. show replaces the whole history with the given
 * keys, the last one on top, and idles the main looper so the change is applied; keys reads the
 * history back from the bottom. One test sends SplashRouter to each of its destinations in turn,
 * and the other checks MenuKey.tryPopToMenu and what back does above the menu and at it.
 */
package com.allenex.syrefen.ui

import android.os.Looper
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.newProcess
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.splash.SplashRouter
import flow.Direction
import flow.Flow
import flow.History
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import stubs.server.StubServer

/**
 * The screens' history in the running activity: where the splash leaves to, the menu's reset and
 * the back button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NavigationTest {

    private lateinit var activity: MainActivity
    /**
     * Read on each use, because Flow.get looks the flow up from the activity assigned in start.
     */
    private val flow get() = Flow.get(activity)

    @Before
    fun start() {
        StubServer.start()
        newProcess()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = stopKoin()

    private fun show(vararg keys: Any) {
        // REPLACE puts in the whole history in one step instead of pushing keys one by one.
        flow.setHistory(History.emptyBuilder().pushAll(keys.toList()).build(), Direction.REPLACE)
        // Idled so the history change has been applied before the keys are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun keys(): List<Any> = flow.history.reverseIterator<Any>().asSequence().toList()

    @Test
    fun theSplashLeavesForOneScreenInPlaceOfItself() {
        val router = SplashRouter(activity)

        router.showPolicy()
        shadowOf(Looper.getMainLooper()).idle()
        // Each route leaves a history of exactly one key: the policy, then the events list, then
        // the menu.
        assertEquals(listOf(PrivacyPolicyKey().toString()), keys().map { it.toString() })

        router.showEvents()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(keys().single() is EventsKey)

        router.showMenu()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(MenuKey()), keys())
    }

    @Test
    fun backFromAScreenOverTheMenuResetsToTheMenuThenLeavesTheApp() {
        // Only a screen right above the menu is folded into it.
        show(MenuKey(), EventsKey(), PrivacyPolicyKey())
        // With the events screen between the menu and the top screen, the call returns false and
        // all three keys remain.
        assertFalse(MenuKey.tryPopToMenu(flow))
        assertEquals(3, keys().size)

        val screen = PrivacyPolicyKey()
        show(MenuKey(), screen)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back from a screen right above the menu leaves one MenuKey that holds that screen's key,
        // and the activity stays open.
        assertEquals(listOf(MenuKey(screen)), keys())
        assertFalse(activity.isFinishing)

        // At the root menu, back leaves the app.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
