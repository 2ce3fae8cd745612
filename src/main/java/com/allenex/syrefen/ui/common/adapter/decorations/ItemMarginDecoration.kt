/*
 * A RecyclerView decoration that insets every item by the same margin on all four sides, so two
 * neighbouring items end up two margins apart.
 */
package com.allenex.syrefen.ui.common.adapter.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [margin] pixels around every item.
 */
class ItemMarginDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, margin, margin, margin)
    }
}
