package com.syrefen.picasso

import com.squareup.picasso.d

/**
 * Lets BitmapCache be handed out by this type while Picasso receives it as d.
 */
internal interface ClearableCache : d {
    override fun b()
}
