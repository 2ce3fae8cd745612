/*
 * Lets callers build the root auth screen for an event from a context, presenters and router, with
 * DefaultRootViewFactory as one implementation.
 */
package com.allenex.syrefen.registration.root

import android.content.Context
import android.view.View

import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

interface RootViewFactory {
    fun createView(
            context: Context,
            eventId: Long,
            navigationPresenter: NavigationPresenter,
            toolbarPresenter: ToolbarPresenter,
            router: RootRouter): View
}
