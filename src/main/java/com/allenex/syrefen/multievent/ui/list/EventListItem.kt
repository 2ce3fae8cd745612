package com.allenex.syrefen.multievent.ui.list

import com.allenex.syrefen.Color

/**
 * An event as the list shows it; a null color means the event has none of its own.
 */
data class EventListItem(val id: Long, val color: Color?, val title: String)
