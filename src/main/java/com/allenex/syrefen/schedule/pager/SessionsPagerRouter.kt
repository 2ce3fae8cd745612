package com.allenex.syrefen.schedule.pager

import com.syrefen.pager.Router

/**
 * Navigation out of the schedule pager.
 */
interface SessionsPagerRouter : Router {
    fun openSearch()
}
