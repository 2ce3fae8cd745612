package com.allenex.syrefen.api.common.entities

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Light or dark look of an event or of the app; the color is the matching menu background.
 */
enum class Theme {
    LIGHT,
    DARK;

    fun getColor(context: Context): Int = ContextCompat.getColor(
        context,
        if (this == DARK) android.R.color.black else android.R.color.white
    )

    /** The color of the other theme, for text drawn on this theme's background. */
    fun getInvertedColor(context: Context): Int = (if (this == DARK) LIGHT else DARK).getColor(context)
}
