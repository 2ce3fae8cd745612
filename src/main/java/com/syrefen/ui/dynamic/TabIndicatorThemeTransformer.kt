/*
 * Sets a TabLayout's selected-tab indicator color from a Theme, with the color looked up through
 * the view's own context; every other view is skipped.
 */
package com.syrefen.ui.dynamic

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.allenex.syrefen.api.common.entities.Theme

internal object TabIndicatorThemeTransformer : (View, Theme) -> Unit {
    override fun invoke(view: View, theme: Theme) {
        view.setTabIndicatorTheme(theme)
    }

    private fun View.setTabIndicatorTheme(theme: Theme) {
        if (this is TabLayout) setSelectedTabIndicatorColor(theme.getColor(context))
    }
}
