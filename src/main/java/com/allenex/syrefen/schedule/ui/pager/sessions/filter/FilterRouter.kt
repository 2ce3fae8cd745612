package com.allenex.syrefen.schedule.ui.pager.sessions.filter

/**
 * Opens the tag filter of the schedule.
 */
interface FilterRouter {
    fun openTags()
}
