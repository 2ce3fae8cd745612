package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.PagerTab

/**
 * One tab of an attendee's details: its tab view, its content and its badge. [type] names the tab,
 * so a screen can be opened with a given tab selected.
 */
abstract class AttendeeDetailsTab(val type: Type) : PagerTab {

    enum class Type {
        INFO,
        MEETING,
        CHAT
    }

    abstract fun createTabView(context: Context, tab: TabLayout.Tab): View

    abstract fun createContentView(context: Context): View

    open fun createBadge(context: Context): PagerTab.BadgeSource = super.tabPresenterOptions(context)

    override fun createView(context: Context): View = createContentView(context)

    override fun createView(context: Context, tab: TabLayout.Tab): View = createTabView(context, tab)

    override fun tabPresenterOptions(context: Context): PagerTab.BadgeSource = createBadge(context)
}
