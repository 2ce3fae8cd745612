package com.allenex.syrefen.meetings.ui

/**
 * Handed by a screen's key to the views that show the profile's meetings with attendees (the
 * attendee lists' tabs, an attendee's meeting tab). The first commit calls no member of it, so it
 * declares none.
 */
class MeetingsPresenter
