/*
 * Builds an event details screen for one event id. The screen gets its background colour and
 * theme, then an EventPresenter wired to an EventModel for that id, the given router and the auth
 * navigator.
 */
package com.allenex.syrefen.multievent.ui.details

import android.content.Context
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.auth.service.AuthNavigator

class EventDetailsScreenFactory : EventDetailsFactory {

    override fun create(context: Context,
          event: Long,
          backgroundColor: Int,
          router: EventDetailsRouter,
          authNavigator: AuthNavigator,
          theme: Theme): EventDetailsScreen {
        val screen = EventDetailsScreen(context)
        screen.setBackgroundColor(backgroundColor)
        screen.setTheme(theme)

        val presenter = EventPresenter(context, EventModel(context, event), router, authNavigator)
        screen.setPresenter(presenter)

        return screen
    }
}
