package com.syrefen.picasso

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.allenex.syrefen.api.exception.ApiException
import java.io.InputStream

/**
 * Opening fails with ApiException; decodeBitmap and prefetch suspend and must run in a coroutine.
 */
interface ImageDownloader {

    /**
     * Opens stream to requested [url].
     */
    @Throws(ApiException::class)
    fun openStream(url: String): InputStream

    /**
     * Decode [Bitmap] from [url] with [options].
     */
    suspend fun decodeBitmap(url: String, options: BitmapFactory.Options): Bitmap

    /**
     * Prefetches the image at [url].
     */
    suspend fun prefetch(url: String)
}
