/*
 * Runs FeedbackSender.send on the main dispatcher of a Robolectric application. It then checks the
 * chooser it starts and the info file it writes. Because the coroutine is dispatched to the main
 * looper, the test thread pumps that looper until the Deferred completes. The email inside the
 * chooser carries the subject, the text and a list of stream Uris, the last of which uses the
 * feedback content authority. The info file in the external cache holds JSON-style entries for the
 * package name and for the extra map given to the sender.
 */
package com.syrefen.feedback

import android.content.Intent
import android.net.Uri
import com.allenex.syrefen.logging.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FeedbackSenderTest {

    @Test
    fun reportIsSharedByEmailWithDeviceInfo() {
        val app = RuntimeEnvironment.getApplication()
        val logger = Logger(Logger.Config("test", { app }, false))
        val sender = FeedbackSender(logger, mapOf("applicationId" to "4567"))
        val sending = GlobalScope.async(Dispatchers.Main) { sender.send(app, FeedbackMessage("support@x.org", "Logs", "Hello")) }
        // Robolectric's main looper runs queued work only when idled, so without this loop the
        // main-dispatched coroutine would never advance. The short sleep gives work off the main
        // thread time to finish between passes.
        while (!sending.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // getCompleted rethrows the failure if send failed, so the test fails here and not at a
        // later assertion.
        sending.getCompleted()

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual email intent under EXTRA_INTENT.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Logs", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT))
        val files = email.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ru.community.kvalter2017.feedback", files.last().authority)

        val info = File(app.externalCacheDir, "feedback/info.txt").readText()
        assertTrue(info, info.contains("\"packageName\":\"ru.community.kvalter2017\""))
        // Entries from the map passed to the sender are written beside the device information.
        assertTrue(info, info.contains("\"applicationId\":\"4567\""))
    }
}
