package com.allenex.syrefen.attendees.pager

/**
 * Where the attendees pager goes: back to the menu, or to the search of its attendees.
 */
interface Router : com.syrefen.pager.Router {

    fun openSearch()
}
