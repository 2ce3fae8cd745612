/*
 * Starts the real SyrefenApplication lazily on a 360×720 dp screen with native graphics, so photos
 * really decode and screenshots hold pixels. AppRun drives the app: it starts it, signs in, taps
 * by visible text, waits on conditions, reports the top key and saves screenshots. header and
 * photoOf look at the first row of the attendee_info list and take its first ImageView only when
 * that row shows the name. The test goes from speakers to Anna's details, to the photo viewer and
 * back, then back to the menu, and on to an attendee's details.
 */
package com.allenex.syrefen.attendees.ui.details

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.ui.PhotoKey
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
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

/** A speaker's and an attendee's details from the app's start: the photo from the server over the name; the photo opens large. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttendeeHeaderTest {

    /**
     * Each test instance drives its own run of the app.
     */
    private val app = AppRun()

    @After
    fun tearDown() = stopKoin()

    /** The loaded photo over [name], first in the info list of [name]'s details. */
    private fun photoOf(name: String): ImageView {
        // The header's drawable is a BitmapDrawable once the photo has been loaded.
        app.waitFor("$name's photo") { header(name)?.drawable is BitmapDrawable }
        return header(name)!!
    }

    /**
     * takeIf keeps the row only when one of its TextViews reads the name, so the header of a
     * screen still on its way out is not taken.
     */
    private fun header(name: String) = app.activity.findViewById<RecyclerView>(R.id.attendee_info)?.getChildAt(0)?.all()
        ?.takeIf { views -> views.any { it is TextView && it.text == name } }?.filterIsInstance<ImageView>()?.firstOrNull()

    @Test
    fun detailsShowThePhotoWhichOpensLargeAndBackReturns() {
        app.start().signIn()
        app.tap("Speakers")
        app.waitFor("the speakers") { "Anna Orlova" in app.texts() }
        app.tap("Anna Orlova")
        val photo = photoOf("Anna Orlova")
        app.screenshot(File("target/speaker.png"))

        app.click(photo)
        // The viewer counts as shown only when the top key is a PhotoKey and its image view
        // exists.
        app.waitFor("the photo viewer") { app.top() is PhotoKey && app.activity.findViewById<View>(R.id.imageViewerImageView) != null }
        val viewer = app.activity.findViewById<SubsamplingScaleImageView>(R.id.imageViewerImageView)
        // The viewer loads the image's tiles as it draws.
        app.waitFor("the large photo") { viewer.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); viewer.isImageLoaded }
        // sWidth is the source image's width in pixels, so this checks the image that was loaded,
        // not the view's size.
        assertEquals(128, viewer.sWidth)
        // The viewer's toolbar is titled with the person's name.
        assertEquals("Anna Orlova", app.activity.findViewById<Toolbar>(R.id.imageViewerToolbar).title)
        app.screenshot(File("target/photo.png"))

        app.activity.onBackPressed()
        // The first back press leaves the viewer and returns to Anna's details, photo and all.
        app.waitFor("Anna's details again") { app.top() is AttendeeKey && header("Anna Orlova") != null }

        // Two more back presses leave the details and then the speakers list, which brings back
        // the menu.
        app.activity.onBackPressed()
        app.waitFor("the speakers") { app.top() !is AttendeeKey }
        app.activity.onBackPressed()
        app.waitFor("the menu") { app.top() is MenuKey && "Attendees" in app.texts() }
        app.tap("Attendees")
        app.waitFor("the attendees") { "Elena Volkova" in app.texts() }
        app.tap("Elena Volkova")
        // An attendee who is not a speaker also gets the photo over the name.
        photoOf("Elena Volkova")
        app.screenshot(File("target/attendee.png"))
    }
}
