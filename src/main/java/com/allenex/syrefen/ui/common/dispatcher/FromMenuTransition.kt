/*
 * Transition from the menu container to the content container. The menu views and the old content
 * views are told they will disappear, and the destination is added to the content container and
 * slid in. When the slide completes, the menu views are reported as disappeared but stay in place,
 * while the old content views are removed.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import com.allenex.syrefen.services.navigation.TransitionParams
import io.reactivex.Completable

/**
 * From the menu to a screen opened from it: the screen slides in over the menu, which stays in
 * its container underneath.
 */
internal class FromMenuTransition(context: Context) : ViewTransition(context) {

    override fun animate(params: TransitionParams): Completable = Completable.defer {
        val menuViews = params.menuView.children()
        val oldViews = params.contentView.children()
        val newView = destinationView(params)

        // The origin saved is the top menu view, where ContentTransition saves the top view of the
        // content container.
        saveOrigin(params, menuViews.lastOrNull())
        menuViews.forEach { params.lifecycleCallbacks.onViewWillDisappear(it) }
        oldViews.filter { it !== newView }.forEach { params.lifecycleCallbacks.onViewWillDisappear(it) }
        params.contentView.addScreen(newView, params)
        newView.bringToFront()

        slide(newView, params.traversal.direction, leaving = false)
                .doOnComplete {
                    menuViews.forEach { params.lifecycleCallbacks.onViewDisappeared(it) }
                    oldViews.filter { it !== newView }.forEach { params.contentView.removeScreen(it, params) }
                    params.lifecycleCallbacks.onViewAppeared(newView)
                    params.stateListener.onStateChanged(params.traversal)
                }
    }
}
