/*
 * Wraps a color int in a one-color ColorStateList and passes it to views that implement
 * TintSettable; other views are ignored.
 */
package com.syrefen.ui.dynamic

import android.content.res.ColorStateList
import android.view.View
import com.syrefen.ui.dynamic.view.TintSettable

internal object TintableViewColorTransformer : (View, Int) -> Unit {
    override fun invoke(view: View, color: Int) {
        view.setTintableViewColor(color)
    }

    private fun View.setTintableViewColor(color: Int) {
        (this as? TintSettable)?.setTint(ColorStateList.valueOf(color))
    }
}
