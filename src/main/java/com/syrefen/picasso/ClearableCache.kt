package com.syrefen.picasso

import com.squareup.picasso.Cache

/**
 * Lets BitmapCache be handed out by this type while Picasso receives it as Cache.
 */
internal interface ClearableCache : Cache {
    override fun clear()
}
