/*
 * Tints TintSettable views from a Theme: the color is looked up through the view's context and
 * wrapped in a one-color ColorStateList before setTint.
 */
package com.syrefen.ui.dynamic

import android.content.res.ColorStateList
import android.view.View
import com.syrefen.ui.dynamic.view.TintSettable
import com.allenex.syrefen.api.common.entities.Theme

internal object TintableViewThemeTransformer : (View, Theme) -> Unit {
    override fun invoke(view: View, theme: Theme) {
        view.setTintableViewTheme(theme)
    }

    private fun View.setTintableViewTheme(theme: Theme) {
        (this as? TintSettable)?.setTint(ColorStateList.valueOf(theme.getColor(context)))
    }
}
