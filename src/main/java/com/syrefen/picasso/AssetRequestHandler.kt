/*
 * Serves http(s) image requests from bundled assets instead of the network. canHandleRequest
 * checks for the MD5-named file by opening and closing it, and load then opens the file a second
 * time and hands Picasso an okio Source marked as loaded from disk.
 */
package com.syrefen.picasso

import android.content.res.AssetManager
import android.net.Uri
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.IOException
import okio.Source
import okio.source

internal class AssetRequestHandler(
    private val assets: AssetManager,
    private val assetsPath: String
) : RequestHandler() {

    override fun canHandleRequest(request: Request): Boolean {
        val uri = request.uri
        return existsInAssets(uri)
    }

    fun openSource(uri: Uri): Source {
        return assets.openImage(assetsPath, uri.toString()).source()
    }

    override fun load(request: Request, networkPolicy: Int): RequestHandler.Result {
        val uri = request.uri
        return RequestHandler.Result(openSource(uri), Picasso.LoadedFrom.DISK)
    }

    /**
     * Checks whether an http(s) [uri] has a bundled copy in assets.
     */
    fun existsInAssets(uri: Uri): Boolean {
        return when (uri.scheme) {
            "http", "https" -> {
                try {
                    // The stream is opened only to show that the asset exists, and use closes it
                    // again; any IOException, a missing file included, becomes false.
                    assets.openImage(assetsPath, uri.toString()).use {
                        true
                    }
                } catch (e: IOException) {
                    false
                }
            }
            else -> false
        }
    }

    companion object
}
