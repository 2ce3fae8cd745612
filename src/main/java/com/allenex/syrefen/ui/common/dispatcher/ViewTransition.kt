package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.allenex.syrefen.services.navigation.TransitionParams
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Direction
import io.reactivex.Completable
import theming.resources.attributes.utils.getResourceId

/**
 * One way of changing the shown screen. Each step of the views' lives is reported to the
 * lifecycle callbacks, and the state listener hears when the new history is in place.
 */
internal abstract class ViewTransition(protected val context: Context) {

    abstract fun animate(params: TransitionParams): Completable

    /**
     * Builds (or takes from the cache) the view of the destination's top key.
     */
    protected fun destinationView(params: TransitionParams): View {
        val key = params.traversal.destination.top<ViewKey>()
        return params.transitionListener.createView(context, params.traversal, key).also { view ->
            // Only top-level screens show the root background; the others may lie over the menu,
            // which stays beneath them: one with no background of its own takes its theme's window background.
            if (view.background == null && !key.isTopLevel()) view.setBackgroundResource(view.context.getResourceId(android.R.attr.windowBackground))
        }
    }

    /**
     * Saves the view state of the origin's top screen, so Flow can restore it.
     */
    protected fun saveOrigin(params: TransitionParams, view: View?) {
        val originKey = params.traversal.origin?.top<Any>() ?: return
        if (view != null) params.traversal.getState(originKey).save(view)
    }

    protected fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    protected fun ViewGroup.addScreen(view: View, params: TransitionParams) {
        (view.parent as? ViewGroup)?.takeIf { it !== this }?.removeView(view)
        if (view.parent == null) {
            addView(view)
            params.lifecycleCallbacks.onViewAdded(view)
        }
    }

    protected fun ViewGroup.removeScreen(view: View, params: TransitionParams) {
        params.lifecycleCallbacks.onViewDisappeared(view)
        removeView(view)
        params.lifecycleCallbacks.onViewRemoved(view)
    }

    /**
     * Moves the view in, or out when leaving is true, from a little to the side while fading.
     * Forward screens come from the end, backward ones go back there.
     */
    protected fun slide(view: View, direction: Direction, leaving: Boolean): Completable = Completable.create { emitter ->
        val offset = (view.width.takeIf { it > 0 } ?: (view.parent as? View)?.width?.takeIf { it > 0 } ?: view.resources.displayMetrics.widthPixels) / 4f
        val animator = view.animate().setDuration(DURATION)
        if (leaving) {
            animator.alpha(0f).translationX(if (direction == Direction.BACKWARD) offset else -offset)
        } else {
            view.alpha = 0f
            view.translationX = if (direction == Direction.BACKWARD) -offset else offset
            animator.alpha(1f).translationX(0f)
        }
        animator.withEndAction {
            view.alpha = 1f
            view.translationX = 0f
            emitter.onComplete()
        }.start()
    }

    companion object {
        const val DURATION = 250L
    }
}
