/*
 * Gives a TextView a two-color ColorStateList: the given color for the first state set in
 * ColorStateLists.states(), and the blue_grey color resource for the second.
 */
package com.syrefen.ui.dynamic

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

@Keep
class TransformerTextColorSelectable : (View, Int) -> Unit {
    override fun invoke(view: View, color: Int) {
        view.setTextColorWithSelector(color)
    }

    private fun View.setTextColorWithSelector(color: Int) {
        if (this !is TextView) return

        // The state sets are matched in order, so the given color is used for the first set and
        // blue_grey for the second.
        val selectableList = ColorStateList(
            ColorStateLists.states(),
            intArrayOf(color, ContextCompat.getColor(context, ColorResources.blue_grey))
        )

        setTextColor(selectableList)
    }
}
