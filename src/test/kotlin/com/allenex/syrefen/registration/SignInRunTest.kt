/*
 * Runs the whole app under Robolectric from its start into an event and through registration,
 * watching dialogs and the screen on top. Helpers read the message of the latest dialog while it
 * shows, tap that dialog's positive button and look up strings. stays() checks that a screen is
 * still on top after three seconds. Each test starts its own AppRun, and Koin is stopped after
 * each one so no context is left for the next app start.
 */
package com.allenex.syrefen.registration

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.registration.AuthEnterPinKey
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import ru.community.kvalter2017.R
import java.io.File

/**
 * The event's sign-in from the app's start, against the stand-in server: a sign-up awaiting
 * approval, a declined attendee, a PIN by SMS typed after "I already have a PIN", the menu after a sign-in
 * (sign-out and in again: EditProfileTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInRunTest {

    @After
    fun tearDown() = stopKoin()

    /** The message of the dialog shown last, while it shows. */
    private fun dialog(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * android.R.id.button1 is the id Android gives an alert dialog's positive button; this taps it
     * on whichever dialog was shown last.
     */
    private fun AppRun.tapDialogButton() = click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1))

    private fun AppRun.string(id: Int) = activity.getString(id)

    /** [what] shows and stays on top while the sign-in's background work settles. */
    private fun AppRun.stays(what: String, shown: () -> Boolean) {
        // This first waits until what shows, then lets three wall-clock seconds pass and checks it
        // again. A screen that late background work replaces therefore fails, and the current top
        // is named in the message.
        waitFor(what, shown)
        val end = System.currentTimeMillis() + 3_000
        waitFor("three seconds") { System.currentTimeMillis() > end }
        assertTrue("on top: ${top()}", shown())
    }

    @Test
    fun aNewPersonsSignUpEndsAwaitingApprovalWithoutAPin() {
        val app = AppRun().start().openEvent()
        app.signUp("Petrov") {
            // On the way: the select-method screen takes the activity's results for its social methods.
            val content = app.activity.findViewById<ViewGroup>(R.id.root_content_container)
            assertTrue(content.getChildAt(content.childCount - 1) is ActivityResultReceiver)
        }

        app.waitFor("the name entry") { app.activity.findViewById<TextView>(R.id.authEnterNameFirstView) != null }
        app.type(R.id.authEnterNameFirstView, "Ivan")
        app.tap("Continue")
        app.waitFor("the PIN request") { "By e-mail" in app.texts() }
        app.tap("By e-mail")
        app.type(R.id.authRequestPinInputView, "ivan.petrov@mail.example")
        app.tap("Send the PIN")

        // The pending-approval string as a dialog message marks a sign-up that awaits approval.
        // Once it is dismissed, neither the PIN entry screen nor its "PIN was sent" text may
        // appear, because no PIN is sent.
        app.waitFor("the pending message") { dialog() == app.string(R.string.auth_signup_pending) }
        app.tapDialogButton()
        assertFalse(app.top() is AuthEnterPinKey)
        assertFalse("The PIN was sent to" in app.texts())
    }

    @Test
    fun aDeclinedAttendeeAskingForAPinIsToldSo() {
        val app = AppRun().start().openEvent()
            .requestPin("Aliev", "Farid Aliev", "By e-mail", "farid@mail.example")
        app.tap("Send the PIN")

        // The declined attendee gets the declined message as a dialog instead of reaching the PIN
        // entry screen.
        app.waitFor("the declined message") { dialog() == app.string(R.string.quickstart_error_declined) }
        assertFalse(app.top() is AuthEnterPinKey)
    }

    @Test
    fun aPinBySmsSignsInAndTheMenuStaysOnTop() {
        val app = AppRun().start().openEvent()
            .requestPin("Sokolov", "Dmitry Sokolov", "By SMS", "+79990000021")
        // pinSentTo yields the PIN sent to this number while the tap inside it runs. That PIN is
        // typed later to sign in.
        val pin = app.pinSentTo("+79990000021") { app.tap("Send the PIN") }
        // Both texts must show, so that the entry screen is the one for this number.
        app.waitFor("the PIN entry") { "The PIN was sent to" in app.texts() && "+79990000021" in app.texts() }

        // Back on "Is this you?", the user already has the PIN: its button reads on the white screen.
        app.activity.onBackPressed()
        // Each back press is awaited before the next one, so the steps land first on the PIN
        // request and then on "Is this you?".
        app.waitFor("the PIN request") { "Send the PIN" in app.texts() && "The PIN was sent to" !in app.texts() }
        app.activity.onBackPressed()
        app.waitFor("Is this you?") { "I already have a PIN" in app.texts() }
        app.screenshot(File("target/auth-attendees.png"))
        // The button's text colour must reach a contrast ratio above 4.5 against white.
        assertTrue(ColorUtils.calculateContrast(app.activity.findViewById<Button>(R.id.authAttendeesPinButton).currentTextColor, Color.WHITE) > 4.5)
        app.tap("I already have a PIN")
        app.waitFor("the PIN entry") { app.top() is AuthEnterPinKey && app.activity.findViewById<View>(R.id.authEnterPinEditText) != null }

        // Any value other than the real PIN is wrong: 111111 when the PIN sent is 000000,
        // otherwise 000000.
        app.type(R.id.authEnterPinEditText, if (pin == "000000") "111111" else "000000")
        // The refusal comes as a dialog, which must be dismissed before the real PIN is typed.
        app.waitFor("the wrong PIN refused") { dialog() == "Invalid pin code" }
        app.tapDialogButton()
        app.type(R.id.authEnterPinEditText, pin)
        // The menu must still be on top three seconds after it shows, so no later step of the
        // sign-in may replace it.
        app.stays("the event's menu") { app.top() is MenuKey && "Schedule" in app.texts() }
    }
}
