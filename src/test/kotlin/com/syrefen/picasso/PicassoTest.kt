/*
 * Checks the app's Picasso helpers. Bundled images are looked up in assets under the MD5 of their
 * URL. AssetRequestHandler accepts only images it can find there. BitmapCache keeps entries marked
 * required even after its LRU delegate evicts them.
 */
package com.syrefen.picasso

import android.graphics.Bitmap
import android.net.Uri
import com.squareup.picasso.LruCache
import com.squareup.picasso.Request
import java.io.FileNotFoundException
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PicassoTest {

    private val assets = RuntimeEnvironment.getApplication().assets

    private fun bitmap() = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    @Test
    fun bundledImagesAreNamedByTheMd5OfTheirUrl() {
        // openImage looks for folder + "/" + the MD5 hex of the URL. With no such asset it throws
        // FileNotFoundException whose message is that path.
        val error = runCatching { assets.openImage("images", "https://x.org/a.png") }.exceptionOrNull()
        assertEquals(FileNotFoundException::class.java, error?.javaClass)
        assertEquals("images/" + "https://x.org/a.png".encodeUtf8().md5().hex(), error?.message)
    }

    @Test
    fun onlyBundledHttpImagesAreHandled() {
        val handler = AssetRequestHandler(assets, "images")
        // Neither an http URL with no bundled asset nor a file Uri is accepted.
        assertFalse(handler.canHandleRequest(Request.Builder(Uri.parse("https://x.org/missing.png")).build()))
        assertFalse(handler.canHandleRequest(Request.Builder(Uri.parse("file:///sdcard/a.png")).build()))
    }

    @Test
    fun requiredImagesOutliveTheMemoryCache() {
        // One bitmap of 10x10 ARGB is 400 bytes, so the delegate keeps only one at a time.
        val cache = BitmapCache(LruCache(400))
        val required = bitmap()
        // The key is the URL, then a resize line, then "required", each ending in a newline. It is
        // the "required" line that keeps this entry outside normal eviction.
        cache.set("https://x.org/logo.png\nresize:10x0\nrequired\n", required)
        cache.set("https://x.org/plain.png\n", bitmap())
        // Storing plain.png pushed logo.png out of the 400-byte delegate, yet the required bitmap
        // is still returned.
        assertSame(required, cache.get("https://x.org/logo.png\nresize:10x0\nrequired\n"))

        cache.set("https://x.org/other.png\n", bitmap())
        cache.set("https://x.org/plain.png\n", bitmap())
        // The second plain.png set evicts other.png, so entries that are not required still follow
        // the LRU delegate.
        assertNull(cache.get("https://x.org/other.png\n"))

        cache.clear()
        // clear drops required entries as well.
        assertNull(cache.get("https://x.org/logo.png\nresize:10x0\nrequired\n"))
    }
}
