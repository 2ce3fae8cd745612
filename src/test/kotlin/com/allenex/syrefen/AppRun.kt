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
import flow.Flow
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.community.kvalter2017.R
import stubs.server.StubServer
import java.io.File
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app as its user drives it, from the start, against the stand-in servers: [start] runs the
 * manifest's Application and launches MainActivity in a new process; the other calls tap, type,
 * read the screen and wait for the app's background work.
 */
internal class AppRun {

    lateinit var controller: ActivityController<MainActivity>

    val activity: MainActivity get() = controller.get()

    /** A new process and MainActivity launched, as a user starts the app. */
    fun start(): AppRun {
        // StubServer.start() is once per class loader, and the native graphics give a test a
        // Robolectric sandbox of its own: a server another sandbox of this JVM started (its address
        // in the hosts file) is the one to use.
        if (File(System.getProperty("jdk.net.hosts.file")).readLines().none { "api.example" in it && !it.startsWith("127.0.0.1 ") }) {
            StubServer.start()
        }
        // A new process: earlier tests (or an earlier start) in this JVM leave Koin or Picasso's singleton behind.
        val again = ::controller.isInitialized
        if (again) controller.pause().stop().destroy()
        newProcess()
        // A first getApplication() runs the Application's onCreate; a new process runs it again.
        if (again) RuntimeEnvironment.getApplication().onCreate()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return this
    }

    /** From a first start to the event's menu: the policy, the server's event, and a PIN sign-in by e-mail as [name] found by [search]. */
    fun signIn(search: String = "Sokolov", name: String = "Dmitry Sokolov", email: String = "dmitry@mail.example", start: File? = null): AppRun =
        openEvent(start).pinSignIn(search, name, email)

    /** From a first start to the event's sign-in: the policy, the server's event (the list saved as [start]), "Register". */
    fun openEvent(start: File? = null): AppRun {
        waitFor("the privacy policy") { top() is PrivacyPolicyKey }
        click(activity.findViewById(R.id.policy_accept))

        waitFor("the event list") { top() is EventsKey && "Kvalter Community Forum" in texts() }
        start?.let(::screenshot)
        tap("Kvalter Community Forum")

        waitFor("the event's details") { top() is EventKey && "Register" in texts() }
        tap("Register")
        return this
    }

    /** On the event's sign-in: "Sign up", the name [search]ed for ([shown] runs on the select-method screen). */
    fun signUp(search: String, shown: () -> Unit = {}): AppRun {
        waitFor("the event's sign-in") { "Sign up" in texts() }
        tap("Sign up")
        waitFor("the name search") { activity.findViewById<View>(R.id.authSelectMethodNameView) != null }
        shown()
        type(R.id.authSelectMethodNameView, search)
        tap("Continue")
        return this
    }

    /** The event's sign-in, from its first screen to the menu, or to [landing] where [landed] tells (a sign-in after a sign-out ends on the profile card). */
    fun pinSignIn(search: String, name: String, email: String, landing: String = "the event's menu",
                  landed: () -> Boolean = { top() is MenuKey && "Schedule" in texts() }): AppRun {
        requestPin(search, name, "By e-mail", email)
        val pin = pinSentTo(email) { tap("Send the PIN") }
        waitFor("the PIN entry") { "The PIN was sent to" in texts() }
        type(R.id.authEnterPinEditText, pin)

        waitFor(landing, landed)
        return this
    }

    /** On the event's sign-in: [name], found by [search], asks for the PIN [by] "By e-mail" or "By SMS" to [contact]. */
    fun requestPin(search: String, name: String, by: String, contact: String): AppRun {
        signUp(search)
        // The server names the attendees found in the event's first language.
        waitFor("the attendees found") { texts().any { it.startsWith(name) } }
        tap(name)
        waitFor("the PIN request") { by in texts() }
        tap(by)
        type(R.id.authRequestPinInputView, contact)
        return this
    }

    fun top(): Any? = Flow.get(activity).history.top()

    fun click(view: View) {
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the shown text that is [text], else the first that starts with it (its first clickable parent). */
    fun tap(text: String) = activity.window.decorView.all().filter { it is TextView && it.text.startsWith(text) && it.isShown }
        .let { shown -> click((shown.firstOrNull { (it as TextView).text.toString() == text } ?: shown.first())
        .let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable } }) }

    fun type(id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The PIN the server "sends" to [to] while [send] runs. The server keeps it in its outbox and
     * prints it; as the server may be another sandbox's (see [start]), the printed line is read.
     */
    fun pinSentTo(to: String, send: () -> Unit): String {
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

    /** The texts shown on the screen. */
    fun texts(): List<String> = activity.window.decorView.all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Runs the main looper while the app's background work goes on, until [done] or a minute passes. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("not shown: $what; on screen: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Saves the screen as a PNG and gives its picture (draws only under `@GraphicsMode(NATIVE)`). */
    fun screenshot(file: File): Bitmap {
        // The screen's last layout and animations run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
