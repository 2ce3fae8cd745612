/*
 * Adds spacing around each HeaderView child of a RecyclerView, leaving every other child with no
 * offset. The sizes are converted once from dp to pixels at construction, using the system display
 * metrics. For each child, getItemOffsets asks the HeaderProvider for the section at the child's
 * position and at the next position. It then picks a top gap by whether the item starts a section
 * and a bottom gap by whether the next item starts one.
 */
package com.allenex.syrefen.multievent.ui.list

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.ui.common.adapter.headers.HeaderProvider

class HeaderSpacingDecoration(private val headers: HeaderProvider) : RecyclerView.ItemDecoration() {

    /**
     * The result is truncated by toInt, so 10dp at 2.625 density gives 26px.
     */
    private val startMargin = TypedValue.applyDimension(
        COMPLEX_UNIT_DIP,
        10f,
        Resources.getSystem().displayMetrics
    ).toInt()

    private val endMargin = startMargin

    private val itemSpacing = TypedValue.applyDimension(
        COMPLEX_UNIT_DIP,
        3f,
        Resources.getSystem().displayMetrics
    ).toInt()

    private val itemBottomSpacing = itemSpacing

    private val headerTopSpacing = startMargin

    private val sectionBottomSpacing = TypedValue.applyDimension(
        COMPLEX_UNIT_DIP,
        16f,
        Resources.getSystem().displayMetrics
    ).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Other views keep the default all-zero offsets.
        if (view !is HeaderView) {
            return
        }

        val position = parent.getChildAdapterPosition(view)
        val header = headers.headerAt(position)
        // This checks the following position so that a section's last item can be found. For
        // example, at position 4, if headerAt(5).first is 5, the bottom gap becomes 16dp instead
        // of 3dp.
        val next = headers.headerAt(position + 1)

        // The first item of a section gets the header spacing on top; the item just before
        // a following section gets the larger section spacing below.
        outRect.set(
            startMargin,
            if (header != null && header.first == position) headerTopSpacing
            else if (position > 0) itemSpacing
            else 0,
            endMargin,
            if (next != null && next.first == position + 1) sectionBottomSpacing else itemBottomSpacing
        )
    }
}
