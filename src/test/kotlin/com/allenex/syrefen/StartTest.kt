package com.allenex.syrefen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.PrivacyPolicyKey
import com.allenex.syrefen.ui.registration.AuthRootKey
import com.squareup.picasso.Picasso
import flow.Flow
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * The app starts as a user starts it, against the stand-in servers: the splash, the privacy
 * policy, then the sign-in of the event the build installs. The last screen is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun tearDown() = stopKoin()

    @Test
    fun startsAtThePolicyThenOpensTheEventsSignIn() {
        // StubServer.start() is once per class loader, and the native graphics give this test a
        // Robolectric sandbox of its own: a server another sandbox of this JVM started (its address
        // in the hosts file) is the one to use.
        if (File(System.getProperty("jdk.net.hosts.file")).readLines().none { "api.example" in it && !it.startsWith("127.0.0.1 ") }) {
            StubServer.start()
        }
        // A new process: earlier tests in this JVM leave Koin or Picasso's singleton behind.
        stopKoin()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        RuntimeEnvironment.getApplication()

        launch()
        waitFor("the privacy policy") { top() is PrivacyPolicyKey }
        click(controller.get().findViewById(R.id.policy_accept))

        // This branded build installs its own event: once the policy is accepted, the event's
        // sign-in opens (its menu follows the sign-in).
        waitFor("the event's registration") {
            top() is AuthRootKey && texts(controller.get().window.decorView).contains("Welcome to the forum")
        }
        screenshot(File("target/start.png"))
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun top(): Any? = Flow.get(controller.get()).history.top()

    private fun click(view: View) {
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : View> find(): T? = views(controller.get().window.decorView).filterIsInstance<T>().firstOrNull()

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper while the app's background work goes on, until [done] or a minute passes. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("not shown: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun screenshot(file: File) {
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
