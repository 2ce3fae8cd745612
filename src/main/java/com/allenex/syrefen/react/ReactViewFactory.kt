package com.allenex.syrefen.react

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * Builds the screen view for the React app of the event eventId, described by config.
 */
interface ReactViewFactory {
    fun createView(context: Context,
                   eventId: Long,
                   config: ReactConfig,
                   authNavigator: AuthNavigator,
                   pathHandler: AppPathRouter,
                   navigationPresenter: NavigationPresenter,
                   router: ReactCloser): View
}
