package com.syrefen.pager

/**
 * A header that shows a pager's tabs in place of the pager's own tab strip.
 */
interface PagerTabLayout {

    enum class ScrollBehaviour {
        FIXED,
        SCROLLABLE
    }

    fun setTabs(tabs: List<PagerTab>, positionToSelect: Int)

    fun setViewShifter(viewShifter: ViewShifter)

    /**
     * Headers whose tabs don't scroll ignore this.
     */
    fun setScrollBehaviour(behaviour: ScrollBehaviour) {}
}
