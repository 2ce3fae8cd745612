/*
 * Builds a ReactView for one event and config, giving its toolbar the navigation presenter and
 * giving the view a ReactPresenter over a ReactModel and the closer.
 */
package com.allenex.syrefen.react

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class DefaultReactViewFactory : ReactViewFactory {

    override fun createView(context: Context, eventId: Long, config: ReactConfig, authNavigator: AuthNavigator, pathHandler: AppPathRouter, navigationPresenter: NavigationPresenter, router: ReactCloser): View =
            ReactView(context).apply {
                setNavigationPresenter(navigationPresenter)
                // The presenter must be set here, before the view appears, because ReactView's
                // presenter is lateinit and is used by its lifecycle and retry handlers.
                setPresenter(ReactPresenter(ReactModel(context, eventId, config, authNavigator, pathHandler),
                        router))
            }
}
