/*
 * Colors a TextView's hint from a Theme, so it works like the color-int hint transformer but looks
 * the color up first.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView
import com.allenex.syrefen.ColorUtils
import com.allenex.syrefen.api.common.entities.Theme

internal object TextHintThemeTransformer : (View, Theme) -> Unit {
    override fun invoke(view: View, theme: Theme) {
        view.setTextHintTheme(theme)
    }

    private fun View.setTextHintTheme(theme: Theme) {
        // The theme color is resolved with this view's context and then sent through the same
        // withAlpha 0.5f step.
        if (this is TextView) setHintTextColor(ColorUtils.withAlpha(theme.getColor(context), 0.5f))
    }
}
