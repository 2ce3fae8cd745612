/*
 * A grid layout manager for the menu that picks one of two resource-defined column counts from a
 * count it is given. It also reports a resource width in place of the real width. applySpanCount
 * must be called to leave the initial single column. Until then the recorded count stays 0, so the
 * minimum grid width is reported.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

import ru.community.kvalter2017.R

class MenuLayoutManager(
    context: Context
): GridLayoutManager(context, 1, VERTICAL, false) {

    companion object {
        private const val LARGE_SPAN_THRESHOLD = 9
    }

    private val largeSpanCount = context.resources.getInteger(R.integer.menu_span_count_large)
    private val smallSpanCount = context.resources.getInteger(R.integer.menu_span_count_small)

    private val gridWidth = context.resources.getDimensionPixelSize(R.dimen.menu_grid_width)
    private val minGridWidth = context.resources.getDimensionPixelSize(R.dimen.menu_grid_min_width)

    private var currentSpanCount: Int = 0

    /**
     * With a count of 10 this gives gridWidth, and with 9 or fewer it gives minGridWidth.
     */
    fun getColumnWidth(): Int = when {
        currentSpanCount > LARGE_SPAN_THRESHOLD -> gridWidth
        else -> minGridWidth
    }

    fun applySpanCount(spanCount: Int) = run<Unit> {
        currentSpanCount = spanCount

        // The span count is only used to choose a branch: 10 selects largeSpanCount, 9 selects
        // smallSpanCount.
        val nextSpanCount = if (spanCount > LARGE_SPAN_THRESHOLD) largeSpanCount
        else smallSpanCount
        setSpanCount(nextSpanCount)
    }

    override fun getWidth(): Int {
        val columnWidth = getColumnWidth()
        // If the chosen width resource is zero or negative, the view's real measured width is used
        // instead.
        return if (columnWidth > 0) columnWidth
        else super.getWidth()
    }
}
