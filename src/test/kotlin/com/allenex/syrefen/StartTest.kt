package com.allenex.syrefen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allenex.syrefen.ui.EventKey
import com.allenex.syrefen.ui.EventsKey
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.PrivacyPolicyKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.squareup.picasso.Picasso
import flow.Flow
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import stubs.server.StubServer
import java.io.File
import java.io.PrintStream
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration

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

    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aNewUserPicksTheEventSignsInAndGetsItsMenu() {
        // StubServer.start() is once per class loader, and the native graphics give this test a
        // Robolectric sandbox of its own: a server another sandbox of this JVM started (its address
        // in the hosts file) is the one to use.
        if (File(System.getProperty("jdk.net.hosts.file")).readLines().none { "api.example" in it && !it.startsWith("127.0.0.1 ") }) {
            StubServer.start()
        }
        // A new process: earlier tests in this JVM leave Koin or Picasso's singleton behind.
        newProcess()

        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the privacy policy") { top() is PrivacyPolicyKey }
        click(controller.get().findViewById(R.id.policy_accept))

        waitFor("the event list") { top() is EventsKey && "Kvalter Community Forum" in texts() }
        screenshot(File("target/start.png"))
        tap("Kvalter Community Forum")

        waitFor("the event's details") { top() is EventKey && "Register" in texts() }
        tap("Register")

        waitFor("the event's sign-in") { "Sign up" in texts() }
        tap("Sign up")
        waitFor("the name search") { controller.get().findViewById<View>(R.id.authSelectMethodNameView) != null }
        type(R.id.authSelectMethodNameView, "Sokolov")
        tap("Continue")
        // The server names the attendees found in the event's first language.
        waitFor("the attendees found") { texts().any { it.startsWith("Dmitry Sokolov") } }
        tap("Dmitry Sokolov")
        waitFor("the PIN request") { "By e-mail" in texts() }
        tap("By e-mail")
        type(R.id.authRequestPinInputView, "dmitry@mail.example")
        val pin = pinSentTo("dmitry@mail.example") { tap("Send the PIN") }
        waitFor("the PIN entry") { "The PIN was sent to" in texts() }
        type(R.id.authEnterPinEditText, pin)

        waitFor("the event's menu") { top() is MenuKey && "Schedule" in texts() }
        screenshot(File("target/menu.png"))
    }

    private fun top(): Any? = Flow.get(controller.get()).history.top()

    private fun click(view: View) {
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(text: String) = click(controller.get().window.decorView.all().first { it is TextView && it.text.startsWith(text) && it.isShown }
        .let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable } })

    private fun type(id: Int, text: String) {
        controller.get().findViewById<EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The PIN the server "sends" to [to] while [send] runs. The server keeps it in its outbox and
     * prints it; as the server may be another sandbox's (see above), the printed line is read.
     */
    private fun pinSentTo(to: String, send: () -> Unit): String {
        val console = System.out
        val lines = CopyOnWriteArrayList<String>()
        System.setOut(object : PrintStream(console, true) {
            override fun println(x: Any?) = super.println(x).also { lines += x.toString() }
        })
        try {
            send()
            waitFor("a PIN sent to $to") { lines.any { "(sent to $to)" in it } }
        } finally {
            System.setOut(console)
        }
        return lines.last { "(sent to $to)" in it }.substringAfter(" is ").substringBefore(" ")
    }

    private fun texts(): List<String> = controller.get().window.decorView.all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Runs the main looper while the app's background work goes on, until [done] or a minute passes. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("not shown: $what; on screen: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun screenshot(file: File) {
        // The screen's last layout and animations run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
