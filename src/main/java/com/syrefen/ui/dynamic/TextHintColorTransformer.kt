/*
 * Sets a TextView's hint color to the given color after passing it through ColorUtils.withAlpha
 * with 0.5f; other views are ignored.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView
import com.allenex.syrefen.ColorUtils

internal object TextHintColorTransformer : (View, Int) -> Unit {
    override fun invoke(view: View, color: Int) {
        view.setTextHintColor(color)
    }

    private fun View.setTextHintColor(color: Int) {
        (this as? TextView)?.setHintTextColor(ColorUtils.withAlpha(color, 0.5f))
    }
}
