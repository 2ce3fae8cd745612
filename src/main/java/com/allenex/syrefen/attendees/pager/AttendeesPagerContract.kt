package com.allenex.syrefen.attendees.pager

interface AttendeesPagerContract {

    fun onLoad()

    /** The toolbar's search button. */
    fun search()
}
