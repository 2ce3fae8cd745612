/*
 * Tints a view's current background from the Theme: LIGHT uses the white_30 color resource and
 * DARK uses dark_10.
 */
package com.syrefen.ui.dynamic

import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.syrefen.graphics.DrawableTinter
import com.allenex.syrefen.api.common.entities.Theme

@Keep
class TransformerTransparentViewBackgroundTintTheme : (View, Theme) -> Unit {
    override fun invoke(view: View, value: Theme) {
        view.setBackgroundTintWithTransparency(value)
    }

    private fun View.setBackgroundTintWithTransparency(theme: Theme) {
        // Precondition: the view has a background. mutate keeps the tint on this view's drawable
        // and off other views that share the same drawable.
        val drawable = background.mutate()

        // The when has no else branch, so it covers every Theme value.
        val tintColorId = when (theme) {
            Theme.LIGHT -> ColorResources.white_30
            Theme.DARK -> ColorResources.dark_10
        }

        DrawableTinter.tint(drawable, ContextCompat.getColor(context, tintColorId))

        // The tinted drawable is set back as the view's background.
        background = drawable
    }
}
