/*
 * Checks that the networking view's toolbar add action hands the selected tab to its presenter,
 * and does nothing before any tab is selected. A recording NetworkingActions collects each tab
 * passed to addAttendees. A minimal PagerTab is the tab the view is told about through
 * onTabSelected.
 */
package com.allenex.syrefen.ui.networking

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

/** The networking screen's "add" menu opens the search for the selected tab only. */
@RunWith(RobolectricTestRunner::class)
class NetworkingViewTest {

    @Test
    fun addOpensTheSearchForTheSelectedTab() {
        val added = mutableListOf<PagerTab>()
        // The themed context lets the layout and its toolbar inflate.
        val view = NetworkingView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).apply {
            presenter = object : NetworkingActions {
                override fun addAttendees(tab: PagerTab) { added += tab }
                override fun bind(view: PagerView<*>) = Unit
                override fun back() = Unit
                override fun unbind() = Unit
            }
        }
        val tab = object : PagerTab {
            override fun createView(context: Context) = View(context)
            override fun createView(context: Context, tab: TabLayout.Tab) = View(context)
            override fun createTitle(context: Context) = PagerTab.TitleSource { kotlinx.coroutines.flow.flowOf("Chats") }
        }

        val menu = view.findViewById<Toolbar>(R.id.pager_view_toolbar).menu
        // performIdentifierAction runs the menu_add handler as a tap would.
        menu.performIdentifierAction(R.id.menu_add, 0)
        // With no selected tab, the action makes no presenter call.
        assertEquals(emptyList<PagerTab>(), added)
        view.onTabSelected(tab)
        menu.performIdentifierAction(R.id.menu_add, 0)
        // After onTabSelected, the same action passes exactly that tab.
        assertEquals(listOf(tab), added)
    }
}
