package com.syrefen.pager

/**
 * Told which tab the user selected.
 */
interface Screen {
    fun onTabSelected(tab: PagerTab)
}
