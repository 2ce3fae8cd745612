package com.allenex.syrefen.ui.menu.items

import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.event.EventComponent

data class EventMenuItem(
        val title: String,
        val component: EventComponent<*>,
        val badge: Badge<*>
) : MenuItem() {

    /**
     * The component whose notifications are cleared once it is opened.
     */
    fun componentId(): String = component.id().orEmpty()
}
