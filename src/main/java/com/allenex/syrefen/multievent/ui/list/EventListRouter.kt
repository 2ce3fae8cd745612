/*
 * Navigation that the list presenter hands off: a toast for load errors and opening a tapped
 * event.
 */
package com.allenex.syrefen.multievent.ui.list

interface EventListRouter {

    fun showToast(message: String?)

    fun openEvent(event: EventListItem)
}
