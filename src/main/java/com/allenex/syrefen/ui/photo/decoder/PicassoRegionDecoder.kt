/*
 * Decodes rectangular tiles of a large image for the subsampling image view. init opens the stream
 * through the downloader and builds one BitmapRegionDecoder, and decodeRegion reuses it for each
 * tile. recycle frees it, after which isReady returns false. init must succeed before
 * decodeRegion, otherwise each decode throws.
 */
package com.allenex.syrefen.ui.photo.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder
import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.logging.Logger

internal class PicassoRegionDecoder(private val downloader: ImageDownloader) : ImageRegionDecoder {

    /**
     * Guards the shared region decoder so that only one tile decodes at a time.
     */
    private val lock = Any()

    private var regionDecoder: BitmapRegionDecoder? = null

    override fun init(context: Context, uri: Uri): Point {
        val stream = try {
            downloader.openStream(uri.toString())
        } catch (ex: Throwable) {
            // A failed open is logged and rethrown, so the view can report the load error.
            Logger.d("PicassoRegionDecoder", "Unable to open image stream: ${ex.message}")
            throw ex
        }

        // A null stream leaves the decoder unset, so init returns an empty Point and isReady stays
        // false. use closes the stream once the decoder is built.
        stream?.use { regionDecoder = BitmapRegionDecoder.newInstance(it, false) }
        return regionDecoder?.let { Point(it.width, it.height) } ?: Point()
    }

    override fun recycle() {
        regionDecoder?.recycle()
    }

    override fun decodeRegion(rect: Rect, inSampleSize: Int): Bitmap {
        synchronized(lock) {
            val options = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
                inPreferredConfig = Bitmap.Config.RGB_565
            }

            // Both a decoder that was never set and a null result from decodeRegion end in this
            // exception.
            return regionDecoder?.decodeRegion(rect, options) ?: throw RuntimeException(
                "Region decoder returned null bitmap - image format may not be supported"
            )
        }
    }

    override fun isReady(): Boolean {
        // False before a successful init and again after recycle.
        return regionDecoder?.isRecycled == false
    }
}
