/*
 * Sets a TextView's text color to the inverted color that the Theme gives for the view's context;
 * other views are skipped.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.allenex.syrefen.api.common.entities.Theme

@Keep
class TransformerTextThemeInverted : (View, Theme) -> Unit {
    override fun invoke(view: View, value: Theme) {
        view.setInvertedTextTheme(value)
    }

    private fun View.setInvertedTextTheme(theme: Theme) {
        if (this is TextView) setTextColor(theme.getInvertedColor(context))
    }
}
