package com.allenex.syrefen.multievent.ui.details

/**
 * The buttons of the details screen: sign in or register (BadgeSource), open the event's page
 * under a title (OpenEvent) and close the screen (TabPresenter).
 */
sealed class EventButton {

    object BadgeSource : EventButton()

    data class OpenEvent(val title: String) : EventButton()

    object TabPresenter : EventButton()
}
