package com.allenex.syrefen.chats.ui.chats

import android.content.Context
import android.view.View

/**
 * The list of the profile's chat rooms in an event.
 */
interface Chats {

    interface ViewFactory {
        fun createView(context: Context, eventId: Long, navigation: ChatNavigation): View
    }
}
