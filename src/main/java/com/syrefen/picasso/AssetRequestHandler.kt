package com.syrefen.picasso

import android.content.res.AssetManager
import android.net.Uri
import com.squareup.picasso.Picasso
import com.squareup.picasso.v
import com.squareup.picasso.x
import java.io.IOException
import okio.Source
import okio.source

internal class AssetRequestHandler(
    private val assets: AssetManager,
    private val assetsPath: String
) : x() {

    /**
     * True only for http(s) URIs with a bundled copy.
     */
    override fun a(request: v): Boolean {
        val uri = request.d
        return existsInAssets(uri)
    }

    fun openSource(uri: Uri): Source {
        return assets.openImage(assetsPath, uri.toString()).source()
    }

    /**
     * networkPolicy is ignored; the bundled copy is always reported as loaded from disk.
     */
    override fun a(request: v, networkPolicy: Int): x.a {
        val uri = request.d
        return x.a(openSource(uri), Picasso.LoadedFrom.DISK)
    }

    /**
     * Checks whether an http(s) [uri] has a bundled copy in assets.
     */
    fun existsInAssets(uri: Uri): Boolean {
        return when (uri.scheme) {
            "http", "https" -> {
                try {
                    // The stream is closed at once; only whether opening succeeds matters. A
                    // missing asset throws IOException and yields false.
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
