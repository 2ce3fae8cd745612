package com.allenex.syrefen.attendees.pager

interface AttendeesPagerContract {

    fun onLoad()
}
