/*
 * Sets a TextView's text color to the color that the Theme gives for the view's context; other
 * views stay unchanged.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView
import com.allenex.syrefen.api.common.entities.Theme

internal object TextThemeTransformer : (View, Theme) -> Unit {
    override fun invoke(view: View, theme: Theme) {
        view.setTextTheme(theme)
    }

    private fun View.setTextTheme(theme: Theme) {
        if (this is TextView) setTextColor(theme.getColor(context))
    }
}
