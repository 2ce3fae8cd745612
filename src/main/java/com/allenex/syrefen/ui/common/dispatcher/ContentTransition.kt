/*
 * Transition between content screens. It tells the old screens they will disappear, adds the
 * destination on top and slides it in. Only once the slide completes does it remove the old
 * screens, report the new one as appeared and pass the traversal to the state listener. Because it
 * is deferred, none of this runs until subscription.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import com.allenex.syrefen.services.navigation.TransitionParams
import io.reactivex.Completable

/**
 * From one content screen to another: the new screen slides in over the old one, which is then
 * removed.
 */
internal class ContentTransition(context: Context) : ViewTransition(context) {

    override fun animate(params: TransitionParams): Completable = Completable.defer {
        val container = params.contentView
        val oldViews = container.children()
        val newView = destinationView(params)

        saveOrigin(params, oldViews.lastOrNull())
        // The destination is filtered out in case it already sits in the container, so it is
        // neither told to disappear nor removed.
        oldViews.filter { it !== newView }.forEach { params.lifecycleCallbacks.onViewWillDisappear(it) }
        container.addScreen(newView, params)
        newView.bringToFront()

        slide(newView, params.traversal.direction, leaving = false)
                .doOnComplete {
                    oldViews.filter { it !== newView }.forEach { container.removeScreen(it, params) }
                    params.lifecycleCallbacks.onViewAppeared(newView)
                    params.stateListener.onStateChanged(params.traversal)
                }
    }
}
