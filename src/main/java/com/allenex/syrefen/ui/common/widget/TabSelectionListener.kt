package com.allenex.syrefen.ui.common.widget

import com.google.android.material.tabs.TabLayout

/**
 * A tab strip listener that only cares about the tab being selected.
 */
interface TabSelectionListener : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}
