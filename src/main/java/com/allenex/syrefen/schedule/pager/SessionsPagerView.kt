/*
 * Pager view that adds a search item to its toolbar menu and forwards taps on that item to the
 * presenter's search.
 */
package com.allenex.syrefen.schedule.pager

import android.content.Context
import android.util.AttributeSet
import com.syrefen.pager.PagerView
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.ui.common.widget.Toolbar

class SessionsPagerView(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : PagerView<SessionsPresenter>(context, attrs, defStyleAttr) {

	init {
		// The toolbar lookup is nullable, so a layout without that toolbar gets no search menu and
		// no listener.
		findViewById<Toolbar?>(R.id.pager_view_toolbar)?.run {
			inflateMenu(R.menu.m_search)

			setOnMenuItemClickListener { item ->
				when (item.itemId) {
					R.id.search -> {
						// The presenter is read when the item is tapped, not in init, so it only
						// has to be set before the first tap.
						presenter.search()
						true
					}

					else -> false
				}
			}
		}
	}
}
