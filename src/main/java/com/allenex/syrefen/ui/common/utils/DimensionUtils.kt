package com.allenex.syrefen.ui.common.utils

import android.util.DisplayMetrics
import android.util.TypedValue
import com.allenex.syrefen.services.richtext.RichTextService

object DimensionUtils {

    /**
     * The rich-text style around a normal text size given in pixels: the small and large sizes
     * are 2sp under and over it, and lists are inset by 16dp. All four are pixels, as the
     * stylesheet writes them.
     */
    fun fromPixels(displayMetrics: DisplayMetrics, textSizeNormal: Int): RichTextService.Style {
        val step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2f, displayMetrics).toInt()
        val inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, displayMetrics).toInt()
        return RichTextService.Style(textSizeNormal - step, textSizeNormal, textSizeNormal + step, inset)
    }
}
