/*
 * A Picasso Downloader that rewrites each request's cache policy before fetching with OkHttp. load
 * passes the rewritten request to Picasso's OkHttp3Downloader. createCall rewrites the request the
 * same way but returns an unstarted Call on the same client, leaving execution to the caller.
 */
package com.syrefen.picasso

import com.allenex.syrefen.logging.Logger
import com.squareup.picasso.Downloader
import com.squareup.picasso.OkHttp3Downloader
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpDownloader(
    private val okhttp: OkHttpClient
) : Downloader {

    private val downloader = OkHttp3Downloader(okhttp)

    override fun load(request: Request): Response {
        val desiredRequest = applyCacheControl(request)
        Logger.logFormat(
            "Picasso",
            "Fetching image %s",
            desiredRequest.url
        )
        return downloader.load(desiredRequest)
    }

    override fun shutdown() = downloader.shutdown()

    /**
     * Applies the same cache policy and logging as load, for callers that run the Call themselves.
     */
    fun createCall(request: Request): Call {
        val desiredRequest = applyCacheControl(request)
        Logger.logFormat(
            "Picasso",
            "Fetching image %s",
            desiredRequest.url
        )
        return okhttp.newCall(desiredRequest)
    }

    private fun applyCacheControl(request: Request): Request {
        // OkHttp caps freshness at the request max-age of 30 days and then accepts up to 365 more
        // days of staleness, so a cached image up to about 395 days old is served without a
        // network request.
        return request.newBuilder()
            .cacheControl(
                CacheControl.Builder()
                    .maxAge(30, TimeUnit.DAYS)
                    .maxStale(365, TimeUnit.DAYS)
                    .build())
            .build()
    }
}
