package com.allenex.syrefen.polls

import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.react.ReactModuleApp
import com.allenex.syrefen.react.ReactModuleNavigator
import com.allenex.syrefen.ui.ReactKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File
import java.util.concurrent.Executors

/**
 * The server's poll of the keynote: the session's polls tab lists it and opens the event's poll page (React) with
 * the poll's settings, whose native modules answer the page's calls; the menu's polls page, once loaded, is left by
 * the back button and by its Navigator.close(), and a poll link from it opens the poll.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionPollsTest {

    /** A promise as the page holds it: the module's answer, or the code it rejects with. */
    private class Answer : Promise {
        @Volatile var result: Any? = this
        override fun resolve(value: Any?) { result = value }
        override fun reject(code: String, message: String) { result = code }
        override fun reject(code: String, message: String, throwable: Throwable) { result = code }
        override fun reject(throwable: Throwable) { result = throwable }
    }

    /** React Native calls the native modules on a thread of its own, not the main one. */
    private val modulesThread = Executors.newSingleThreadExecutor()

    private fun AppRun.call(what: String, method: (Promise) -> Unit): Any? {
        val answer = Answer()
        modulesThread.execute { method(answer) }
        waitFor(what) { answer.result !== answer }
        return answer.result
    }

    /** The React page on the screen, once its context with the native modules is made. */
    private fun AppRun.reactPage(): Pair<ReactRootView, ReactApplicationContext> {
        fun root() = activity.window.decorView.all().filterIsInstance<ReactRootView>().lastOrNull()
        waitFor("a React page") { top() is ReactKey && root()?.reactInstanceManager?.currentReactContext != null }
        return root()!! to root()!!.reactInstanceManager!!.currentReactContext!!
    }

    /** The page's JS reports it has loaded: its toolbar and loading view hide. */
    private fun AppRun.loaded(page: ReactApplicationContext) {
        modulesThread.execute { page.getNativeModule(ReactModuleApp::class.java).onApplicationLoaded() }
        waitFor("the page loaded") { activity.window.decorView.all().none { it.id == R.id.reactLoadingView && it.isShown } }
    }

    @After
    fun tearDown() {
        modulesThread.shutdown()
        stopKoin()
    }

    @Test
    fun theKeynotesPollOpensItsPageAndAPollLinkOpensThePoll() {
        val app = AppRun().start().signIn()

        fun openPolls(): ReactApplicationContext {
            app.activity.findViewById<RecyclerView>(R.id.menu_view).run { scrollToPosition(adapter!!.itemCount - 1) }
            app.waitFor("the menu's polls") { "Polls" in app.texts() }
            app.tap("Polls")
            return app.reactPage().second
        }
        // Once loaded, the page is left by the back button, and opened again by its Navigator.close() below.
        app.loaded(openPolls())
        app.activity.onBackPressed()
        app.waitFor("the menu after back") { app.top() is MenuKey }
        val polls = openPolls()
        app.loaded(polls)
        assertEquals(null, app.call("the poll link") { polls.getNativeModule(ReactModuleNavigator::class.java).openAppPath("syrefen://app/poll?id=1", null, it) })
        app.waitFor("the linked poll") { (app.top() as? ReactKey)?.config?.properties?.get("pollId") == "1" }
        val (linked, linkedContext) = app.reactPage()
        assertEquals(listOf("1001", "1", "POLL"), listOf(linked.appProperties!!.get("eventId").toString(), linked.appProperties!!.getString("pollId"), linked.appProperties!!.getString("viewType")))
        linkedContext.getNativeModule(ReactModuleNavigator::class.java).let { nav -> modulesThread.execute { nav.close() } }
        app.waitFor("the polls page again") { app.top().let { it is ReactKey && "pollId" !in it.config.properties.orEmpty() } }
        polls.getNativeModule(ReactModuleNavigator::class.java).let { nav -> modulesThread.execute { nav.close() } }
        app.waitFor("the menu") { app.top() is MenuKey }

        app.activity.findViewById<RecyclerView>(R.id.menu_view).scrollToPosition(0)
        app.waitFor("the menu's schedule") { "Schedule" in app.texts() }
        app.tap("Schedule")
        app.waitFor("the schedule's tags") { "Skip" in app.texts() }
        app.tap("Skip")
        app.waitFor("the keynote") { app.texts().any { "Opening keynote" in it } }
        app.tap(app.texts().first { "Opening keynote" in it })
        app.waitFor("the polls tab") { "Rate session" in app.texts() }
        app.tap("Rate session")
        app.waitFor("the server's poll") { "How did you like the keynote?" in app.texts() }
        app.screenshot(File("target/session-polls.png"))
        app.tap("How did you like the keynote?")

        val (page, context) = app.reactPage()
        assertEquals("https://api.example/react/polls.bundle", page.reactInstanceManager!!.jsBundle)
        assertEquals(listOf("1001", "1", "POLL"), listOf(page.appProperties!!.get("eventId").toString(), page.appProperties!!.getString("pollId"), page.appProperties!!.getString("viewType")))
        val application = context.getNativeModule(ReactModuleApp::class.java)
        assertEquals(1001, app.call("the event's id") { application.getCurrentEventId(it) })
        assertEquals("Kvalter Forum", (app.call("the event's settings") { application.getCurrentEventSettings(it) } as WritableNativeMap).getString("title"))
        app.loaded(context)
    }
}
