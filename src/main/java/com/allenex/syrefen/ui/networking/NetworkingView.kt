/*
 * Adds an add button to the pager screen's toolbar and remembers the last selected tab. Pressing
 * the button forwards that tab to the presenter's addAttendees.
 */
package com.allenex.syrefen.ui.networking

import android.content.Context
import android.util.AttributeSet
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerView
import com.syrefen.pager.Screen
import com.allenex.syrefen.ui.common.widget.Toolbar
import ru.community.kvalter2017.R

class NetworkingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PagerView<NetworkingActions>(context, attrs, defStyleAttr), Screen {

    private var selectedTab: PagerTab? = null

    init {
        findViewById<Toolbar>(R.id.pager_view_toolbar)?.apply {
            inflateMenu(R.menu.m_networking)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_add -> {
                        // Before any tab has been selected, the press does nothing but is still
                        // reported as handled.
                        selectedTab?.also(presenter::addAttendees)

                        true
                    }
                    else -> false
                }
            }
        }
        // The view registers itself for tab selection, which is what keeps selectedTab current.
        setTabListener(this)
    }

    override fun onTabSelected(tab: PagerTab) {
        selectedTab = tab
    }
}
