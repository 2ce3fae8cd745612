package com.allenex.syrefen.services.navigation

import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.ui.EventsKey
import flow.Traversal

/**
 * Ends the event's session when the user leaves it for the event list: no event is current any
 * more, so the next start shows the list instead of reopening the event.
 */
class SessionManager(private val currentEvent: CurrentEventStore) : TraversalListener {

    override fun onTraversalStarted(traversal: Traversal) {}

    override fun onTraversalCompleted(traversal: Traversal) {
        if (traversal.destination.top<Any>() is EventsKey) {
            currentEvent.setCurrent(null)
        }
    }
}
