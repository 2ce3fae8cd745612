package com.syrefen.graphics

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableTinter {

    /**
     * Tints [drawable] in place with one color for every state. Callers mutate() a shared drawable
     * first when only one view should change.
     */
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable), color)
    }
}
