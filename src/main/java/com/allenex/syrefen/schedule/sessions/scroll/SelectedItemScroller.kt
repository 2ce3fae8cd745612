/*
 * Scrolls a horizontal list so its selected item comes into view once the list has laid out. Each
 * invoke registers a pre-draw listener that waits for a first child with nonzero height and then
 * removes itself. On the first completed pass with centering requested, a selected item already
 * left of center at the list's start only triggers an animation. Otherwise the first selected
 * entry in the data source gets a smooth scroll toward it.
 */
package com.allenex.syrefen.schedule.sessions.scroll

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.ui.common.utils.playAnimation
import com.allenex.syrefen.ui.selection.SelectableItem
import com.minyushov.adapter.f_2
import com.minyushov.adapter.g_2

/**
 * A helper class which scrolls selected item to the optimal view.
 */

internal class SelectedItemScroller(
    private val recyclerView: RecyclerView,
    private val dataSource: f_2.a<g_2>,
    private val centerSelected: Boolean
) : () -> Unit {

	/**
	 * True until the first completed pass; later invokes skip the centering check and always
	 * scroll.
	 */
	private var pendingScroll: Boolean = true

	override fun invoke() {
		recyclerView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {
				// Before children have a real height the listener stays registered, and returning
				// true lets the frame draw unchanged.
				if (recyclerView.childCount > 0 && recyclerView.getChildAt(0).height > 0) {
					recyclerView.viewTreeObserver.removeOnPreDrawListener(this)

					val viewWidth = recyclerView.width
					// With any layout manager other than LinearLayoutManager the listener is
					// removed and nothing scrolls.
					val layoutManager = recyclerView.layoutManager as? LinearLayoutManager

					if (layoutManager != null) {
						if (pendingScroll && recyclerView.childCount != 0) {
							pendingScroll = false

							if (centerSelected && isSelectedCentered(layoutManager, viewWidth)) {
								return true
							}
						}

						scrollToSelected(layoutManager, viewWidth)
					}
				}

				return true
			}
		})
	}

	// Plays the animation when a selected item lies left of the center and the list is at its start.
	private fun isSelectedCentered(layoutManager: LinearLayoutManager, viewWidth: Int): Boolean {
		for (i in 0 until layoutManager.e()) {
			val view = layoutManager.d(i)

			if (view != null && view.isSelected) {
				// For a child spanning 100 to 300 the center is 200, which in a 600-wide list lies
				// left of the midpoint 300.
				val center = (view.left + view.right) / 2

				if (center < viewWidth / 2) {
					// canScrollHorizontally(-1) being false means the list is at its start; the
					// scroll extent must also be at least the view width.
					if (!recyclerView.canScrollHorizontally(-1) &&
						recyclerView.computeHorizontalScrollExtent() >= viewWidth
					) {
						playAnimation(recyclerView)

						return true
					}
				}
			}
		}

		return false
	}

	private fun scrollToSelected(layoutManager: LinearLayoutManager, viewWidth: Int) {
		// Resets any horizontal translation before the scroll offsets are measured.
		if (recyclerView.translationX != 0f) {
			recyclerView.translationX = 0f
		}

		// Entries that are not SelectableItem never match; -1 means nothing is selected, so no
		// scroll starts.
		val position = dataSource.a().indexOfFirst { (it as? SelectableItem)?.isSelected == true }

		if (position != -1) {
			// Width, total scroll range and current offset are captured now, before the scroll
			// begins.
			val scroller = SelectedItemSmoothScroller(
				recyclerView.context,
				viewWidth,
				recyclerView.computeHorizontalScrollRange(),
				recyclerView.computeHorizontalScrollOffset()
			)

			scroller.c(position)
			layoutManager.b(scroller)
		}
	}
}
