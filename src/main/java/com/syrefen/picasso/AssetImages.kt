package com.syrefen.picasso

import android.content.res.AssetManager
import java.io.InputStream
import java.util.Locale
import okio.ByteString.Companion.encodeUtf8

/**
 * Opens the bundled image for [url]; bundled images are named by the MD5 hex of their URL.
 */
fun AssetManager.openImage(assetsPath: String, url: String): InputStream {
    // With assetsPath "images" the result is "images/" followed by 32 lowercase hex characters.
    val imageFile = String.format(Locale.US, "%s/%s", assetsPath, imageFileName(url))
    return open(imageFile)
}

/**
 * MD5 of the UTF-8 URL bytes.
 */
private fun imageFileName(url: String): String {
    return url.encodeUtf8().md5().hex()
}
