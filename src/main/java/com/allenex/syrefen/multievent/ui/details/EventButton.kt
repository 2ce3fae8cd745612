package com.allenex.syrefen.multievent.ui.details

/**
 * The buttons of the details screen: sign in or register (Register), open the event's page
 * under a title (OpenEvent) and close the screen (Close).
 */
sealed class EventButton {

    object Register : EventButton()

    data class OpenEvent(val title: String) : EventButton()

    object Close : EventButton()
}
