package com.allenex.syrefen.ui.common.behaviour

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * A screen content that decides whether the app bar above it may be dragged.
 */
interface AppBarScrollAware {

    fun lockAppBarScroll(appBar: AppBarLayout, lock: Boolean)
}

/**
 * Stops (or allows again) dragging [appBar] by hand; does nothing when it has no AppBarLayout
 * behaviour.
 */
fun setAppBarScrollLocked(appBar: AppBarLayout, lock: Boolean) {
    val behavior = (appBar.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior ?: return
    behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout) = !lock
    })
}
