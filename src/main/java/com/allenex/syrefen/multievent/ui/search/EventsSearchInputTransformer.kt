/*
 * Recolors the search field's background by theme: light gives white_30 and dark gives dark_10.
 * Only the layer with the search-background id inside a LayerDrawable background is tinted.
 */
package com.allenex.syrefen.multievent.ui.search

import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.syrefen.graphics.DrawableTinter
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.multievent.R

@Keep
class EventsSearchInputTransformer : (View, Theme) -> Unit {

    override fun invoke(view: View, value: Theme) {
        // The mutate call keeps the tint from spreading to other views that share this drawable's
        // state. A background that is not a LayerDrawable makes bg null.
        val bg = (view.background as? LayerDrawable)?.mutate() as? LayerDrawable
        val bgDrawable = bg?.findDrawableByLayerId(R.id.event_search_edit_text_background)
        bgDrawable?.let {
            DrawableTinter.tint(it, ContextCompat.getColor(view.context, when (value) {
                Theme.LIGHT -> R.color.white_30
                Theme.DARK -> R.color.dark_10
            }))
        }
        view.background = bg
    }
}
