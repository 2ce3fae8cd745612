package com.allenex.syrefen.multievent.ui.details

import com.allenex.syrefen.multievent.data.Event

/**
 * What the details screen shows of an event: the event, its description, the buttons it offers
 * and whether the user is signed in to it.
 */
data class EventData(
    val event: Event,
    val description: CharSequence,
    val actions: List<EventButton>,
    val isSignedIn: Boolean
)
