/*
 * Stacks a spinner and an error text at the centre of a FrameLayout, both hidden at first. The
 * owner switches each one on its own with the matching show and hide pair.
 */
package com.allenex.syrefen.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import ru.community.kvalter2017.R

/**
 * Shows a spinner while content loads, or a "tap to retry" message when loading failed. Its owner
 * sets the click listener that retries.
 */
open class LoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Hidden until showLoading is called, so a new view shows nothing.
     */
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val error = TextView(context).apply {
        setText(R.string.common_load_error)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    /**
     * Both children share the centre. Each show or hide call touches only its own child, so the
     * owner hides one before showing the other.
     */
    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(error, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    fun showError() {
        error.visibility = View.VISIBLE
    }

    fun hideError() {
        error.visibility = View.GONE
    }
}
