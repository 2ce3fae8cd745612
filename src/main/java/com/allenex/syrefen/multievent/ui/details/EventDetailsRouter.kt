package com.allenex.syrefen.multievent.ui.details

interface EventDetailsRouter {

    fun goBack(): Boolean

    /**
     * The presenter passes the event url.
     */
    fun openEvent(url: String, title: String)

    fun openMenu()

    fun openEventInfo()

    fun openAttendeeInfo()
}
