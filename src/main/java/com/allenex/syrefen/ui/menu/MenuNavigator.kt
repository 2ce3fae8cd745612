/*
 * Destinations the menu can open: back, an event, its schedule tags or a component.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.services.event.EventComponent

interface MenuNavigator {

    fun goBack()

    fun openEvent(eventId: Long)

    fun openScheduleTags(eventId: Long, componentId: String)

    fun openComponent(component: EventComponent<*>)
}
