/*
 * Drives the whole app under Robolectric, from start and sign-in through the menu into the profile
 * screens, and asserts on visible texts, dialogs, views and started intents. Helpers on AppRun
 * chain the screen changes. showAccountItems scrolls the menu until the profile item is bound,
 * openEditForm taps it, and editFromCard moves from the card to the edit form. Each step waits for
 * a text or key that only the next screen has. save waits for a new activity instance, because
 * saving restarts the activity. Each test builds its own AppRun, and tearDown clears Koin between
 * them.
 */
package com.allenex.syrefen.profile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.ui.profile.PersonalInfoKey
import com.allenex.syrefen.ui.profile.ProfileCardKey
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import ru.community.kvalter2017.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * The user's own profile from the app's start, against the stand-in server: menu → My profile →
 * Edit profile, its fields, photo, notification settings, refusal and log out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {

    /**
     * Stops the global Koin context after each test, so no context carries over into the next
     * test's application.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Goes menu item, then profile card, then the card's edit button, and returns the same run so
     * calls can be chained.
     */
    private fun AppRun.openEditForm(): AppRun {
        showAccountItems()
        tap("My profile")
        return editFromCard()
    }

    private fun AppRun.showAccountItems() {
        // The account items come last in the menu's grid.
        waitFor("the menu's profile item") {
            // On each pass, every RecyclerView that has an adapter is scrolled to its last item,
            // so the profile item gets bound and its text can appear; a list without an adapter is
            // skipped.
            activity.window.decorView.all().filterIsInstance<RecyclerView>().forEach { list -> list.adapter?.let { list.scrollToPosition(it.itemCount - 1) } }
            "My profile" in texts()
        }
    }

    /**
     * Waits for the card before tapping, then treats the form's Log out button as the sign that
     * the form is on screen.
     */
    private fun AppRun.editFromCard(): AppRun {
        waitFor("the profile card") { onCard() }
        tap("Edit profile")
        waitFor("the edit form") { "Log out" in texts() }
        return this
    }

    /**
     * The card counts only when the top key is a ProfileCardKey and both its title and its edit
     * button texts are showing.
     */
    private fun AppRun.onCard() = top() is ProfileCardKey && "Edit profile" in texts() && "Profile" in texts()

    /** A sign-in after a sign-out, which ends on the profile card. */
    private fun AppRun.signInAgain(search: String, name: String, email: String) = pinSignIn(search, name, email, "the profile card") { onCard() }

    /** The field's input: the form gives each one the id of its field. */
    private fun AppRun.input(fieldId: String): EditText = activity.findViewById(fieldId.hashCode())

    /**
     * Casts the latest dialog Robolectric recorded; the cast throws if no dialog was shown or if
     * it is not an appcompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * button is one of the DialogInterface.BUTTON_* constants, resolved on the latest dialog.
     */
    private fun AppRun.answer(button: Int) {
        click(dialog().getButton(button))
    }

    /** Saves the form: the app restarts its activity, which shows the form again. */
    private fun AppRun.save() {
        // Kept for an identity check: the wait ends only once a different activity instance shows
        // the form, so the old activity still showing Log out cannot end it early.
        val before = activity
        tap("Save")
        waitFor("the form after the restart") { activity !== before && "Log out" in texts() }
    }

    /**
     * Opens the personal information from the menu and then the edit form, and checks the fields
     * prefilled from the server. It checks that clearing the required first name is refused with a
     * dialog and an inline error, saves city and position, then signs out and back in to read them
     * again.
     */
    @Test
    fun theFormShowsTheServersFieldsRefusesAnEmptyNameAndKeepsTheSavedOnesAcrossASignOut() {
        val app = AppRun().start().signIn()
        // The attendee's own information, the item after "My profile" (the event's web page reads "About" too), under its title.
        app.showAccountItems()
        val menu = app.activity.findViewById<RecyclerView>(R.id.menu_view)
        // The TextView's parent is taken to be the list item itself, which getChildAdapterPosition
        // needs to be a direct child of the list.
        val profile = menu.getChildAdapterPosition(app.activity.window.decorView.all().first { it is TextView && it.text == "My profile" }.parent as View)
        // The attendee's information is the item right after My profile; the holder exists only
        // for a laid-out item, and !! throws otherwise.
        app.click(menu.findViewHolderForAdapterPosition(profile + 1)!!.itemView)
        // Waits for the key, the screen title and the attendee's description from the server all
        // together.
        app.waitFor("the personal information") { app.top() is PersonalInfoKey && "Personal information" in app.texts() && "Writes the forum's mobile maps." in app.texts() }
        app.screenshot(File("target/personal-info.png"))
        // Back to the menu, from where openEditForm reaches the form through the card.
        app.activity.onBackPressed()
        app.openEditForm()
        app.screenshot(File("target/edit-profile.png"))
        // Inputs are found through input(), by the hashCode of each field id.
        assertEquals(listOf("Dmitry", "Sokolov", "Tailspin"), listOf("firstName", "lastName", "company").map { app.input(it).text.toString() })

        // type takes a view id, which is the field id's hashCode, the same id that input() looks
        // up.
        app.type("firstName".hashCode(), "")
        // A plain tap, not save(): a refused form does not restart the activity, so save() would
        // wait for a restart that never comes.
        app.tap("Save")
        assertEquals("Fill in your first and last name", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        app.answer(DialogInterface.BUTTON_POSITIVE)
        // After the dialog is dismissed, the field keeps its own error text.
        assertTrue(app.texts().contains("Enter your first name"))

        app.type("firstName".hashCode(), "Dmitry")
        app.type("city".hashCode(), "Tver")
        app.type("position".hashCode(), "Engineer")
        app.save()

        // Sign-out asks for confirmation, which the positive button gives.
        app.tap("Log out")
        app.answer(DialogInterface.BUTTON_POSITIVE)
        // Signing back in as the same attendee and reopening the form checks that the saved values
        // outlast the session.
        app.signInAgain("Sokolov", "Dmitry Sokolov", "dmitry@mail.example").editFromCard()
        assertEquals(listOf("Dmitry", "Tver", "Engineer"), listOf("firstName", "city", "position").map { app.input(it).text.toString() })
    }

    /** Whether the image view [id] shows a photo with a red middle. */
    private fun AppRun.showsRed(id: Int) = (activity.findViewById<ImageView>(id)?.drawable as? BitmapDrawable)?.bitmap
        ?.let { Color.red(it.getPixel(it.width / 2, it.height / 2)) > 200 } ?: false

    /**
     * Answers the gallery pick with a 64×64 all-red PNG, then answers the crop with a 32×32 JPEG
     * scaled from the copy the app shares. It then checks that the red photo reaches the edit form
     * and, after the save, the profile card.
     */
    @Test
    fun aPhotoPickedFromTheGalleryIsCroppedUploadedAndShownOnTheCard() {
        val app = AppRun().start().signIn().openEditForm()
        val activity = app.activity
        // The device's gallery app.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } })

        // The tap first asks for a permission; the picker is only started after the grant below.
        app.tap("Add a photo")
        // The user allows what the app asks for.
        val asked = shadowOf(activity).lastRequestedPermission
        // Grants in the shadow application, so later permission checks pass, and then reports
        // every requested permission as granted to the activity's callback.
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // Takes the picker intent off the queue of started activities; it must be GET_CONTENT.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // All red, so the centre pixel that showsRed reads stays red whatever part of the image
        // the crop keeps.
        val picked = File(activity.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Delivers RESULT_OK with the file's Uri as data to the request the picker intent was
        // started for.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The crop app reads the copy the app shares and writes the cropped photo where it is told. Robolectric
        // can't close a provider's ParcelFileDescriptor on this JVM (its interceptor needs java.io opened), so
        // the crop app and the app's reads of the crop take streams on the provider's descriptors.
        app.waitFor("the crop") { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == "com.android.camera.action.CROP" }
        // The peek inside waitFor leaves the crop intent queued, and this call takes it off.
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        val resolver = activity.contentResolver
        fun descriptor(uri: Uri, mode: String) = resolver.openFileDescriptor(uri, mode)!!.fileDescriptor
        // The crop must write its result to the Uri in EXTRA_OUTPUT.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The crop intent's data is the shared copy of the picked image, read here as the source.
        val source = BitmapFactory.decodeStream(FileInputStream(descriptor(crop.data!!, "r")))
        // JPEG at quality 90 keeps the red channel far above the threshold of 200 that showsRed
        // uses.
        Bitmap.createScaledBitmap(source, 32, 32, true).compress(Bitmap.CompressFormat.JPEG, 90, FileOutputStream(descriptor(output, "w")))
        // Each read of the output Uri then opens a new stream on a new descriptor, so the app can
        // read the crop more than once.
        shadowOf(resolver).registerInputStreamSupplier(output) { FileInputStream(descriptor(output, "r")) }
        // The result intent is empty because the app reads the crop from the output Uri it chose.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent())

        // Both the photo and the button's new label must show, so the form has taken the crop.
        app.waitFor("the cropped photo") { app.showsRed(ProfileIds.editProfilePhotoView) && "Change the photo" in app.texts() }
        app.screenshot(File("target/edit-profile-photo.png"))
        // save() waits for the restart, and back then returns to the card, which must show the
        // uploaded photo.
        app.save()
        app.activity.onBackPressed()
        app.waitFor("the card with the uploaded photo") { app.showsRed(ProfileIds.profileCardPhoto) }
        app.screenshot(File("target/profile-card-photo.png"))
    }

    /**
     * Opens the notification settings from the form and flips the SMS switch. It applies the
     * change, then reopens the settings and expects the flipped state read back from the server.
     */
    @Test
    fun notificationSettingsOpenFromTheFormAndAChangeIsSavedAndReadBack() {
        val app = AppRun().start().signIn().openEditForm()
        // Returns null once the settings screen has left the hierarchy, which the wait after Apply
        // relies on.
        fun sms() = app.activity.findViewById<SwitchMaterial>(ProfileIds.notificationSettingsSmsSwitch)
        // Loaded means the switch is on screen and the loading view is GONE; a view that is only
        // invisible still counts as loading.
        fun loaded() = sms()?.isShown == true && app.activity.findViewById<View>(ProfileIds.notificationSettingsLoadingView).visibility == View.GONE
        app.tap("Notification settings")
        app.waitFor("the notification settings") { loaded() }
        app.screenshot(File("target/notification-settings.png"))
        // The starting state is recorded, so the check below holds whichever way the server
        // starts.
        val before = sms().isChecked

        sms().performClick()
        app.tap("Apply")
        // A missing switch together with Log out on screen shows that the settings screen has
        // closed and the form is back.
        app.waitFor("the form again") { sms() == null && "Log out" in app.texts() }

        app.tap("Notification settings")
        app.waitFor("the notification settings again") { loaded() }
        assertEquals(!before, sms().isChecked)
    }

    /** The names the menu's speakers list shows; back on the menu after. */
    private fun AppRun.speakers(): List<String> {
        waitFor("the menu") { "Speakers" in texts() }
        tap("Speakers")
        // A known speaker's name marks the list as loaded.
        waitFor("the speakers") { "Anna Orlova" in texts() }
        // The texts are captured before going back, so the caller gets the list's names and is
        // left on the menu.
        return texts().also { activity.onBackPressed() }
    }

    /**
     * A speaker signs in and is listed among the speakers, then refuses to take part and confirms
     * hiding the profile. Another attendee then signs in, and her name must be gone from the
     * speakers list.
     */
    @Test
    fun refusingToParticipateHidesTheProfileAndSignsOut() {
        val app = AppRun().start().signIn("Diaz", "Carla Diaz", "carla@mail.example")
        // Checked first, so the later absence comes from the refusal.
        assertTrue(app.speakers().contains("Carla Diaz"))
        app.openEditForm().tap("Refuse to participate")
        // Refusing opens a screen whose confirming button is Hide my profile.
        app.waitFor("the refusal") { "Hide my profile" in app.texts() }
        app.screenshot(File("target/hide-profile.png"))
        app.tap("Hide my profile")

        // Signed out; another attendee signs in and no longer finds her among the speakers.
        app.signInAgain("Sokolov", "Dmitry Sokolov", "dmitry@mail.example")
        // signInAgain ends on the profile card; back returns to the menu, where speakers() starts.
        app.activity.onBackPressed()
        // startsWith rejects any entry that begins with her first name.
        assertFalse(app.speakers().any { it.startsWith("Carla") })
    }
}
