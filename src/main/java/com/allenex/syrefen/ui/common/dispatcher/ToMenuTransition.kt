package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import com.allenex.syrefen.services.navigation.TransitionParams
import flow.Direction
import io.reactivex.Completable

/**
 * To the menu: a new menu view takes the menu container and the content screens slide away,
 * uncovering it. The menu's views are built anew each time, so the old ones are destroyed.
 */
internal class ToMenuTransition(context: Context) : ViewTransition(context) {

    override fun animate(params: TransitionParams): Completable = Completable.defer {
        val oldMenuViews = params.menuView.children()
        val contentViews = params.contentView.children()
        val menuView = destinationView(params)

        saveOrigin(params, contentViews.lastOrNull() ?: oldMenuViews.lastOrNull())
        contentViews.forEach { params.lifecycleCallbacks.onViewWillDisappear(it) }
        oldMenuViews.filter { it !== menuView }.forEach {
            params.menuView.removeScreen(it, params)
            params.lifecycleCallbacks.onViewDestroyed(it)
        }
        params.menuView.addScreen(menuView, params)

        val contentLeaves = contentViews.map { slide(it, Direction.BACKWARD, leaving = true) }
        val shown = if (contentLeaves.isEmpty()) slide(menuView, params.traversal.direction, leaving = false)
        else Completable.merge(contentLeaves)

        shown.doOnComplete {
            contentViews.forEach { params.contentView.removeScreen(it, params) }
            params.lifecycleCallbacks.onViewAppeared(menuView)
            params.stateListener.onStateChanged(params.traversal)
        }
    }
}
