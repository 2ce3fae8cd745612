/*
 * Builds the rows of the event list. The query is trimmed before the search, so "  expo " searches
 * for "expo", and each row keeps only the event's id, color and title.
 */
package com.allenex.syrefen.multievent.ui.list

import com.allenex.syrefen.multievent.data.EventInfo
import io.reactivex.Single

class EventListModel(private val events: EventInfo) {

    /**
     * Hidden events are left out of the list.
     */
    fun events(query: String): Single<List<EventListItem>> =
        events.events(query.trim())
            .map { list -> list.filter { !it.isHidden }.map { EventListItem(it.id, it.color, it.title) } }
}
