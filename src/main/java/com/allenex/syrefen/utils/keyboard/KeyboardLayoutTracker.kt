package com.allenex.syrefen.utils.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Follows the layouts of the window holding [contentView] and reports how far the soft keyboard
 * reaches over the bottom of the content view.
 */
internal class KeyboardLayoutTracker(private val contentView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onHeightChanged(newHeight: Int)
    }

    private val visibleFrame = Rect()
    private val location = IntArray(2)
    private var listener: Listener? = null
    private var observer: ViewTreeObserver? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
        if (listener != null && observer == null) {
            observer = contentView.viewTreeObserver.also { it.addOnGlobalLayoutListener(this) }
        }
    }

    /**
     * Reports the current height at once, without waiting for a layout pass.
     */
    fun notifyLayout() {
        onGlobalLayout()
    }

    fun stop() {
        observer?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(this)
        observer = null
    }

    override fun onGlobalLayout() {
        val listener = listener ?: return
        // The part of the window not covered by the keyboard, in window coordinates.
        contentView.getWindowVisibleDisplayFrame(visibleFrame)
        contentView.getLocationInWindow(location)
        val contentBottom = location[1] + contentView.height
        listener.onHeightChanged(contentBottom - visibleFrame.bottom)
    }
}
