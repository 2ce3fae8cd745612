/*
 * Gives a TextView a two-color ColorStateList built from the theme color, using the state sets
 * from ColorStateLists.states(); views that are not TextViews are left alone.
 */
package com.syrefen.ui.dynamic

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.allenex.syrefen.ColorUtils
import com.allenex.syrefen.api.common.entities.Theme

@Keep
class TransformerTabTextTheme : (View, Theme) -> Unit {

    override fun invoke(view: View, value: Theme) {
        view.setTextThemeWithSelector(value)
    }

    private fun View.setTextThemeWithSelector(theme: Theme) {
        if (this !is TextView) return

        val textColor = theme.getColor(context)
        // Second color: the theme color sent through ColorUtils.withAlpha with 0.7f.
        val semiTextColor = ColorUtils.withAlpha(textColor, 0.7f)

        // A ColorStateList picks the first state set that matches, so the order of states() must
        // line up with textColor and then semiTextColor.
        val selectableList = ColorStateList(
            ColorStateLists.states(),
            intArrayOf(textColor, semiTextColor)
        )

        setTextColor(selectableList)
    }
}
