/*
 * Runs the whole app through AppRun and checks screens opened from background threads and what
 * back returns to. history reads Flow's keys from the bottom, and wait rethrows a timed-out
 * waitFor with that history appended. ReactCalls calls the React page's navigator module on a
 * thread named as React Native's native-modules thread, as a JS call would arrive, and records how
 * the promise settled. The tests save the history before opening a screen and require back to
 * restore exactly that list; the push test hands a message to the push service on another thread
 * and then delivers the notification's intent to the activity.
 */
package com.allenex.syrefen.ui

import android.app.NotificationManager
import android.graphics.Color
import android.widget.Button
import android.widget.ImageButton
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.react.ReactModuleNavigator
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.services.notifications.PushMessagingService
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.attendees.AttendeesKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.registration.WelcomeKey
import com.allenex.syrefen.ui.sessions.SessionKey
import com.allenex.syrefen.ui.sessions.SessionsKey
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.web.WebToolbar
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap
import com.google.firebase.messaging.RemoteMessage
import flow.Flow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File
import java.util.concurrent.Executors

/**
 * Screens that background work opens (the event's sign-in answer, a React page's app paths, a
 * push) open on the main thread, and back from a web page (pushed, a React page's, a session's or
 * the schedule's ad) returns to the screen below it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensFromBackgroundTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * From the bottom, so first() is the root screen and the last key is the one on top.
     */
    private fun AppRun.history() = Flow.get(activity).history.reverseIterator<Any>().asSequence().toList()

    private fun AppRun.back(what: String, done: () -> Boolean) {
        activity.onBackPressed()
        wait(what, done)
    }

    /**
     * Wraps waitFor so that a failed wait reports where navigation ended up.
     */
    private fun AppRun.wait(what: String, done: () -> Boolean) = try {
        waitFor(what, done)
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; history: ${history()}")
    }

    @Test
    fun leavingTheEventAndRegisteringAgainBringsItsMenuBack() {
        val app = AppRun().start().signIn("Volkova", "Elena Volkova", "elena@mail.example")
        // "Leave event" is the menu's last item, below the screen.
        app.activity.window.decorView.all().filterIsInstance<RecyclerView>().first { it.isShown }
            .let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        // The match allows more text after the label.
        app.waitFor("the menu's end") { app.texts().any { it.startsWith("Leave event") } }
        app.tap("Leave event")

        app.waitFor("the event list") { app.top() is EventsKey && "Kvalter Community Forum" in app.texts() }
        app.tap("Kvalter Community Forum")
        app.waitFor("the event's details") { app.top() is EventKey && "Register" in app.texts() }
        app.tap("Register")

        // Signed in already: the event's menu, with its welcome over it while the profile lacks fields (hers lacks "About").
        app.wait("the welcome over the menu") { app.history().first() is MenuKey && app.top() is WelcomeKey && "Later" in app.texts() }
        app.screenshot(File("target/welcome.png"))
        // 4.5 is the WCAG AA contrast ratio for normal text, applied here to the close button's
        // text against white.
        assertTrue(ColorUtils.calculateContrast(app.activity.findViewById<Button>(R.id.authWelcomeCloseButton).currentTextColor, Color.WHITE) > 4.5)
        app.tap("Later")
        // After Later, one menu key remains, holding the welcome key for event 1001.
        app.wait("the event's menu") { app.history() == listOf(MenuKey(WelcomeKey(1001))) && "Schedule" in app.texts() }
    }

    /** The React page on the screen, its native modules made. */
    private fun AppRun.reactPage() = activity.window.decorView.all().filterIsInstance<ReactRootView>().lastOrNull()
        ?.reactInstanceManager?.currentReactContext?.takeIf { top() is ReactKey }

    /** The Navigator module of the React page on the screen (a new one each time the page is shown), as JS calls it: on React Native's native-modules thread. */
    private class ReactCalls(private val app: AppRun) {
        /**
         * A single thread with React Native's native-modules thread name, so the module gets each
         * call off the main thread, as it would from JS.
         */
        private val jsThread = Executors.newSingleThreadExecutor { Thread(it, "mqt_native_modules") }

        /** What the promise settled with: "resolved" or the rejection's code; null while pending. */
        @Volatile var answer: String? = null

        fun open(path: String, title: String? = null) {
            // Reset before each call, so waiting for a non-null answer waits for this call's
            // promise.
            answer = null
            // The last ReactRootView is the page on top; the !! calls need its React context to
            // exist, which callers ensure by waiting for reactPage first.
            val module = app.activity.window.decorView.all().filterIsInstance<ReactRootView>().last()
                .reactInstanceManager!!.currentReactContext!!.getNativeModule(ReactModuleNavigator::class.java)
            // Only records the outcome: each rejection stores its code, or the throwable's text
            // when no code is given.
            val promise = object : Promise {
                override fun resolve(value: Any?) { answer = "resolved" }
                override fun reject(code: String, message: String) { answer = code }
                override fun reject(code: String, message: String, throwable: Throwable) { answer = code }
                override fun reject(throwable: Throwable) { answer = throwable.toString() }
            }
            jsThread.execute {
                // Without a title the options argument is null; with one it is a map holding the
                // title.
                if (title == null) module.openAppPath(path, null, promise)
                else module.openAppPath(path, WritableNativeMap().apply { putString("title", title) }, promise)
            }
        }
    }

    @Test
    fun appPathsFromAReactPageOpenTheirScreensAndBackReturnsToThePageBelow() {
        val app = AppRun().start().signIn()
        // The event's polls page (React), at the menu's end.
        app.activity.findViewById<RecyclerView>(R.id.menu_view).run { scrollToPosition(adapter!!.itemCount - 1) }
        app.waitFor("the menu's polls") { "Polls" in app.texts() }
        app.tap("Polls")
        app.waitFor("the polls page") { app.reactPage() != null }
        // The history with the polls page on top; each path must push exactly one key above it.
        val polls = app.history()
        val react = ReactCalls(app)

        // The poll path is SessionPollsTest's.
        for ((path, key) in listOf(
            "syrefen://app/schedule?tag=1" to SessionsKey(1001, 1, Sessions.Type.TAG),
            "syrefen://app/schedule?location=2" to SessionsKey(1001, 2, Sessions.Type.LOCATION),
            "syrefen://app/attendee?id=12" to AttendeeKey(1001, 12, "Boris Lebedev", com.allenex.syrefen.attendees.data.AttendeeRole.SPEAKER),
            "https://api.example/pages/about.html" to WebKey(1001, resource = WebResource("https://api.example/pages/about.html", "About the forum")),
        )) {
            // Only the web path gets a title, the same one its expected WebKey's resource holds.
            react.open(path, "About the forum".takeIf { key is WebKey })
            app.waitFor("$path opened") { react.answer != null }
            // The path is the failure message, so a failure names the path that was not resolved.
            assertEquals(path, "resolved", react.answer)
            app.wait("$path's screen") { app.history() == polls + key }
            if (key is WebKey) {
                app.waitFor("the web page's title") { "About the forum" in app.texts() }
                app.screenshot(File("target/react-web-page.png"))
            }
            // Back must restore the saved history and show a React page again.
            app.back("the polls page again") { app.history() == polls && app.reactPage() != null }
        }

        // An unknown path must be rejected with the navigator's argument error and must open
        // nothing.
        react.open("syrefen://app/unknown?id=1")
        app.waitFor("the unknown path answered") { react.answer != null }
        assertEquals("ev_navigator_incorrect_arguments", react.answer)
        assertEquals(polls, app.history())
    }

    @Test
    fun backFromTheSchedulesAdAndASessionsAttachmentReturnsToTheScheduleAndTheSession() {
        val app = AppRun().start().signIn()
        app.tap("Schedule")
        app.waitFor("the schedule's tags") { "Skip" in app.texts() }
        app.tap("Skip")
        app.waitFor("the schedule's ad") { "Partner: Northwind" in app.texts() }
        // Saved while the ad is shown, so the history after back from the ad's page can be
        // compared with it.
        val schedule = app.history()
        app.tap("Partner: Northwind")
        app.wait("the ad's page") { app.top() is WebKey }
        app.back("the schedule again") { app.history() == schedule && "Partner: Northwind" in app.texts() }

        // A session row's text can hold more than the title, so the row is found by substring.
        app.tap(app.texts().first { "Opening keynote" in it })
        app.wait("the keynote") { app.top() is SessionKey && "Info" in app.texts() }
        val session = app.history()
        app.tap("Info")
        app.waitFor("the keynote's attachment") { "Slides" in app.texts() }
        app.tap("Slides")
        app.wait("the attachment's page") { app.top() is WebKey }
        app.screenshot(File("target/session-web-page.png"))
        app.back("the keynote again") { app.history() == session && "Opening keynote" in app.texts() }
    }

    @Test
    fun backFromAPushedWebPageReturnsToTheScreenBelow() {
        val app = AppRun().start().signIn()
        app.tap("Speakers")
        app.waitFor("the speakers") { app.top() is AttendeesKey && "Anna Orlova" in app.texts() }
        val speakers = app.history()

        // The push service delivers a web push on its own thread; the user taps its notification.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // The message arrives on a worker thread, as the push service would receive it; get()
        // waits until it has been handled.
        Executors.newSingleThreadExecutor().submit {
            service.onMessageReceived(RemoteMessage(bundleOf("type" to "web", "id" to "w1", "title" to "Hall B is open",
                "sender" to """{"id":"news","eventId":1001}""", "page" to """{"url":"https://api.example/pages/about.html"}""")))
        }.get()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // The notification's PendingIntent is unwrapped to the intent it would start, so the tap
        // can be replayed.
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent

        // Delivering that intent to the running activity acts as the user's tap.
        app.controller.newIntent(tap)
        app.waitFor("the pushed page") { app.top() is WebKey }
        app.screenshot(File("target/pushed-web-page.png"))
        app.back("the speakers after back") { app.history() == speakers && "Anna Orlova" in app.texts() }

        // The toolbar's back arrow closes it too.
        app.controller.newIntent(tap)
        app.waitFor("the pushed page again") { app.top() is WebKey }
        // The web toolbar must hold exactly one ImageButton, which is taken as its back arrow.
        app.click(app.activity.window.decorView.all().filterIsInstance<WebToolbar>().single().all().filterIsInstance<ImageButton>().single())
        app.waitFor("the speakers after the arrow") { app.history() == speakers && "Anna Orlova" in app.texts() }
    }
}
