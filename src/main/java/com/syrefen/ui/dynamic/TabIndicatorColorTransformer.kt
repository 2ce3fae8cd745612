/*
 * Sets a TabLayout's selected-tab indicator to the given color; the safe cast makes any other view
 * a no-op.
 */
package com.syrefen.ui.dynamic

import android.view.View
import com.google.android.material.tabs.TabLayout

internal object TabIndicatorColorTransformer : (View, Int) -> Unit {
    override fun invoke(view: View, color: Int) {
        view.setTabIndicatorColor(color)
    }

    private fun View.setTabIndicatorColor(color: Int) {
        (this as? TabLayout)?.setSelectedTabIndicatorColor(color)
    }
}
