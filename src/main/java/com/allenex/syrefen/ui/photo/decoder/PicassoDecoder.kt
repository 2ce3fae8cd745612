/*
 * Decodes a whole image for the subsampling image view through Picasso, blocking on get() and
 * returning an RGB_565 bitmap that never passes through Picasso's memory cache.
 */
package com.allenex.syrefen.ui.photo.decoder

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

internal class PicassoDecoder(private val tag: String) : ImageDecoder {

    override fun decode(context: Context, uri: Uri): Bitmap {
        return Picasso.get().load(uri).apply {
            // The tag groups this request with others sharing it, so Picasso can pause or cancel
            // them together.
            tag(this@PicassoDecoder.tag)
            config(Bitmap.Config.RGB_565)
            memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        }.get()
    }
}
