/*
 * Sets a color int as a TextView's text color; the safe cast leaves views that are not TextViews
 * unchanged.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView

internal object TextColorTransformer : (View, Int) -> Unit {
    override fun invoke(view: View, color: Int) {
        view.setTextColorValue(color)
    }

    private fun View.setTextColorValue(color: Int) {
        (this as? TextView)?.setTextColor(color)
    }
}
