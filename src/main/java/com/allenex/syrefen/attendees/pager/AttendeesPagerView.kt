/*
 * Pager view of attendees that adds the search menu to the pager's toolbar and forwards taps on it
 * to the presenter.
 */
package com.allenex.syrefen.attendees.pager

import android.content.Context
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.syrefen.pager.PagerView

/**
 * The attendees pager with a search button in its toolbar.
 */
class AttendeesPagerView(context: Context) : PagerView<AttendeesPagerPresenter>(context) {

    init {
        findViewById<Toolbar>(R.id.pager_view_toolbar).run {
            inflateMenu(R.menu.m_search)
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.search) presenter.search()
                // The listener reports the tap as handled only for the search item. Taps on other
                // items stay unhandled.
                item.itemId == R.id.search
            }
        }
    }
}
