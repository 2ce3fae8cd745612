/*
 * Shows at most one child, the selected tab's content, filling the frame. While swiping is
 * enabled, touches go through a GestureDetector. A fling that is more horizontal than vertical
 * reports the adapter's current position plus or minus one to swipeListener, which decides whether
 * that page exists. The one-shot overlay initializer runs after the first view set here is added.
 */
package com.syrefen.pager

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Shows the content view of the selected tab, one at a time. A horizontal fling asks for the
 * neighbouring tab through [swipeListener] while [isSwipeEnabled].
 */
class ViewShifter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Until setAdapter is called, flings are not handled.
     */
    private var adapter: TabViewPool<*>? = null
    private var overlayInitializer: (() -> Unit)? = null

    var isSwipeEnabled = true

    var swipeListener: ((position: Int) -> Unit)? = null

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val pool = adapter ?: return false
            if (abs(velocityX) <= abs(velocityY)) return false
            // A leftward fling (negative velocityX) asks for the next page: at position 2 it asks
            // for 3, and a rightward fling asks for 1.
            swipeListener?.invoke(pool.currentPosition + if (velocityX < 0) 1 else -1)
            return true
        }
    })

    fun setAdapter(adapter: TabViewPool<*>) {
        this.adapter = adapter
    }

    /**
     * Runs [initializer] once, when the first content view is shown.
     */
    fun setOverlayInitializer(initializer: () -> Unit) {
        overlayInitializer = initializer
    }

    fun setView(view: View) {
        // The view that is already the only child is left alone, so it is not removed and
        // re-added.
        if (view.parent === this && childCount == 1) return
        removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        overlayInitializer?.also {
            // Cleared before the call, so the initializer runs once even if it calls setView
            // itself.
            overlayInitializer = null
            it()
        }
    }

    /**
     * A handled fling returns true and takes the gesture from the child; otherwise the frame's
     * default interception decides.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        isSwipeEnabled && gestures.onTouchEvent(event) || super.onInterceptTouchEvent(event)
}
