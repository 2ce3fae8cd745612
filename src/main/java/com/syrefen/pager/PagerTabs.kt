package com.syrefen.pager

import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/**
 * Rebuilds all tabs from scratch. If selectedPosition is out of range, no tab is selected here.
 */
fun TabLayout.setTabs(tabs: List<PagerTab>, selectedPosition: Int) {
    removeAllTabs()
    tabs.forEachIndexed { position, tab ->
        val layoutTab = newTab()
        // Reuses an existing custom view, otherwise inflates one for this tab.
        val view = layoutTab.customView ?: tab.createView(context, layoutTab)
        addTab(layoutTab)
        ((view.parent) as ViewGroup).clipChildren = false
        if (position == selectedPosition) {
            layoutTab.select()
        }
    }
}
