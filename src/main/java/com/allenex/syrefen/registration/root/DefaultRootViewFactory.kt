/*
 * Builds a RootLayout for one event, wiring in the toolbar and navigation presenters and a
 * presenter over an AuthRootModel and the given router.
 */
package com.allenex.syrefen.registration.root

import android.content.Context
import android.view.View

import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

internal class DefaultRootViewFactory: RootViewFactory {

    override fun createView(
            context: Context,
            eventId: Long,
            navigationPresenter: NavigationPresenter,
            toolbarPresenter: ToolbarPresenter,
            router: RootRouter): View {

        return RootLayout(context)
            .apply {
                setToolbarPresenter(toolbarPresenter)
                setNavigationPresenter(navigationPresenter)
                // Assigned before the view is attached, since attachment binds this presenter.
                presenter = RootPresenterImpl(AuthRootModel(eventId), router)
            }
    }
}
