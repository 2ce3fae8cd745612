package com.allenex.syrefen.ui.networking

import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.syrefen.pager.Router

/**
 * The networking screen's router: the menu, and the attendee search for adding people to a tab.
 */
interface AttendeesRouter : Router {

    fun openAttendeesSearch(type: AttendeesSearch.Type)
}
