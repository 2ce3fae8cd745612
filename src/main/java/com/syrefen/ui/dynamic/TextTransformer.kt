/*
 * Sets a string on a TextView, or on any view that implements TextSettable.
 */
package com.syrefen.ui.dynamic

import android.view.View
import android.widget.TextView
import com.syrefen.ui.dynamic.view.TextSettable

internal object TextTransformer : (View, String) -> Unit {
    override fun invoke(view: View, text: String) {
        setText(view, text)
    }

    private fun setText(view: View, text: String) {
        // TextView is checked first, so a view that is both types takes the TextView branch; any
        // other view is a no-op.
        when (view) {
            is TextView -> view.text = text
            is TextSettable -> view.setText(text)
        }
    }
}
