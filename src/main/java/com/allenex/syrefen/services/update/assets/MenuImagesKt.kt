/*
 * Picasso helpers that size menu images from dimension resources or the screen width, and a lookup
 * that picks the event background URL for the device's screen density.
 */
package com.allenex.syrefen.services.update.assets

import android.content.Context
import com.syrefen.picasso.required
import com.syrefen.view.Density
import com.syrefen.view.DensityUtils
import com.syrefen.view.screenSize
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.androidBackground
import com.allenex.syrefen.api.content.entities.defaultBackground
import com.allenex.syrefen.services.update.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

fun Picasso.loadMenuHeaderIcon(context: Context, url: String): RequestCreator {
    val resources = context.resources
    val dim = resources.getDimensionPixelOffset(R.dimen.menu_header_icon_size)
    return load(url).resize(dim, dim).required()
}

/**
 * A target height of 0 makes Picasso scale the height to keep the aspect ratio, so the image spans
 * the full screen width.
 */
fun Picasso.loadMenuBackground(context: Context, url: String): RequestCreator = load(url)
        .resize(context.screenSize.x, 0)
        .required()

fun Picasso.loadMenuHeaderLogo(context: Context, url: String): RequestCreator {
    val resources = context.resources
    return load(url).resize(resources.getDimensionPixelOffset(R.dimen.menu_header_image_width), 0).required()
}

fun Picasso.loadMenuBottomLogo(context: Context, url: String): RequestCreator {
    val resources = context.resources
    return load(url).resize(resources.getDimensionPixelOffset(R.dimen.menu_bottom_image_width), 0).required()
}

/**
 * Returns the density-specific Android background URL when there is one. If there is no Android
 * background, or the entry for the current density is null, it falls back to defaultBackground()
 * without trying another density, and the result can still be null.
 */
fun EventSettings.getEventBackground(context: Context): String? {
    val _background = androidBackground()
    if (_background != null) {
        // Any Density value not listed here uses the mdpi URL.
        val _bgUrl: String? = when (DensityUtils.density(context)) {
            Density.MDPI -> _background.mdpi
            Density.HDPI -> _background.hdpi
            Density.XHDPI -> _background.xhdpi
            Density.XXHDPI -> _background.xxhdpi
            Density.XXXHDPI -> _background.xxxhdpi
            else -> _background.mdpi
        }
        if (_bgUrl != null) {
            return _bgUrl
        }
    }
    return defaultBackground()
}
