/*
 * Fetches images from bundled assets when the URL exists there, and otherwise over HTTP through
 * the given downloader. prefetch drains a remote response body without keeping it. decodeBitmap
 * decodes from the asset or the response stream on the IO dispatcher. openStream blocks on the
 * caller's thread and returns a raw stream. A non-successful response becomes an ApiException
 * carrying its HTTP code, and a missing body becomes an ApiException with code 500.
 */
package com.syrefen.picasso

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.allenex.syrefen.api.common.await
import com.allenex.syrefen.api.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.blackholeSink
import okio.buffer
import java.io.InputStream

class DefaultImageDownloader(
    private val picasso: OkHttpDownloader,
    private val assets: AssetManager,
    private val assetsPath: String
) : ImageDownloader {

    private val cache = AssetRequestHandler(assets, assetsPath)

    /**
     * A URL found in the assets needs no network fetch, so the method returns at once.
     */
    override suspend fun prefetch(url: String) = withContext(Dispatchers.IO) {
        val uri = Uri.parse(url)
        if (cache.existsInAssets(uri)) {
            return@withContext
        }
        picasso.createCall(Request.Builder().url(url).build()).await { response ->
            if (!response.isSuccessful) {
                throw ApiException(response.code, response.message)
            }
            response.body?.source()?.use { it.readAll(blackholeSink()) }
                ?: throw ApiException(500, "Missing body")
        }
        // Makes the block's result Unit, whatever await returns.
        Unit
    }

    override suspend fun decodeBitmap(url: String, options: BitmapFactory.Options): Bitmap =
        withContext(Dispatchers.IO) {
            val uri = Uri.parse(url)
            return@withContext if (cache.existsInAssets(uri)) {
                decodeStream(assets.openImage(assetsPath, url), options)
            } else {
                picasso.createCall(Request.Builder().url(url).build()).await { response ->
                    if (response.isSuccessful) {
                        response.body?.byteStream()
                            ?.let { decodeStream(it, options) }
                            ?: throw ApiException(500, "Missing body")
                    } else {
                        throw ApiException(response.code, response.message)
                    }
                }
            }
        }

    /**
     * Closes the stream in every case. It rethrows any error the wrapping stream recorded during
     * decoding and turns a null bitmap into an IllegalArgumentException.
     */
    private fun decodeStream(stream: InputStream, options: BitmapFactory.Options) =
        ErrorCapturingInputStream(stream).use {
            val bitmap = BitmapFactory.decodeStream(it, null, options)
            it.lastError?.let { throw it }
            bitmap ?: throw IllegalArgumentException("Bitmap may not be null")
        }

    @Throws(ApiException::class)
    override fun openStream(url: String): InputStream {
        val uri = Uri.parse(url)
        return if (cache.existsInAssets(uri)) {
            val source = cache.openSource(uri)
            source.buffer().inputStream()
        } else {
            val response = picasso.load(Request.Builder().url(url).build())
            if (!response.isSuccessful) {
                // Closes the failed response before throwing, so its connection is released.
                response.close()
                throw ApiException(response.code, response.message)
            }
            // The caller owns the returned stream and must close it.
            response.body?.byteStream() ?: throw ApiException(500, "Missing body")
        }
    }
}
