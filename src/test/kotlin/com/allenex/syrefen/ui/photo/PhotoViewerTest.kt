/*
 * Checks that a PhotoKey builds an image viewer titled with the given name and screen name. It
 * also checks that the viewer keeps the loading view shown after a failed load, and loads again
 * when that view is tapped. The downloader records each url and fails prefetch only on its first
 * call, so the call after the tap succeeds. A context wrapper answers one service name with a
 * NavigationHost around a real activity, and settle lets background work come back before each
 * assertion.
 */
package com.allenex.syrefen.ui.photo

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.allenex.syrefen.ui.PhotoKey
import com.allenex.syrefen.ui.common.view.LoadingView
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.syrefen.picasso.ImageDownloader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.community.kvalter2017.R
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

    private val fetched = mutableListOf<String>()

    /**
     * openStream and decodeBitmap always throw. fetched records prefetch calls only, and the final
     * assertion counts exactly two.
     */
    private val downloader = object : ImageDownloader {
        override fun openStream(url: String): InputStream = throw IOException("offline")
        override suspend fun decodeBitmap(url: String, options: BitmapFactory.Options): Bitmap = throw IOException("offline")
        override suspend fun prefetch(url: String) {
            fetched += url
            // Only the first prefetch fails; later calls return normally.
            if (fetched.size == 1) throw IOException("offline")
        }
    }

    /** The fetch runs on the IO dispatcher and comes back to the main looper. */
    private fun settle() = repeat(40) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun the_key_shows_the_titled_viewer_which_retries_a_failed_load_on_tap() {
        // Koin is started inside the test, so the downloader is its only binding.
        startKoin { modules(module { single<ImageDownloader> { downloader } }) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every other system service name falls through to the application context.
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getSystemService(name: String): Any? =
                    if (name == "syrefen.activity-service") object : NavigationHost {
                        override val activity: Activity = activity
                    } else super.getSystemService(name)
        }

        val view = PhotoKey("Ann Smith", "https://img.example/ann.jpg").createView(context) as ImageViewerLayout
        assertEquals("Ann Smith", view.findViewById<Toolbar>(R.id.imageViewerToolbar).title)
        // The screen name is fixed by the viewer, not by the key's name.
        assertEquals("Attendee: Large photo", view.screenName)

        view.onViewAppeared()
        settle()
        val loading = view.findViewById<LoadingView>(R.id.imageViewerLoadingView)
        // The first load has failed by now, and the loading view is still visible.
        assertEquals(View.VISIBLE, loading.visibility)

        loading.performClick()
        settle()
        // Two prefetches of the same url: the first load, then the retry from the tap.
        assertEquals(listOf("https://img.example/ann.jpg", "https://img.example/ann.jpg"), fetched)
    }
}
