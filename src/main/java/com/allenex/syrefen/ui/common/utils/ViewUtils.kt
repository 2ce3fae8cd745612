package com.allenex.syrefen.ui.common.utils

import android.view.View

private const val FADE_DURATION = 200L

/**
 * Makes the view visible and animates it to full opacity.
 */
fun View.fadeIn() {
    animate().cancel()
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(FADE_DURATION).start()
}

/**
 * Animates the view to transparent, then hides it.
 */
fun View.fadeOut() {
    animate().cancel()
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { visibility = View.GONE }.start()
}

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}
