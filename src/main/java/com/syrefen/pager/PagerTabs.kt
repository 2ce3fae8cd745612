package com.syrefen.pager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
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

/**
 * The tab strip's view of a tab: its title, its badge and [icon] if it has one, bound to the tab.
 */
fun PagerTab.bindTabView(context: Context, tab: TabLayout.Tab, @DrawableRes icon: Int? = null): View {
    val presenter = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
    presenter.bindTab(tab)
    val tabView = PagerTabView(context)
    tabView.setPresenter(presenter)
    tab.customView = tabView
    icon?.let(tab::setIcon)
    return tabView
}
