/*
 * Base for pager tabs that build their own tab view: createView wraps the subclass's title and
 * tabPresenterOptions in a PagerTabPresenter, binds it to the TabLayout tab, and installs a
 * PagerTabView driven by that presenter as the tab's custom view.
 */
package com.allenex.syrefen.schedule.pager

import android.content.Context
import android.view.View
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabPresenter
import com.syrefen.pager.PagerTabView
import com.google.android.material.tabs.TabLayout

internal abstract class PagerTabFactory : PagerTab {

    override fun createView(context: Context, tab: TabLayout.Tab): View {
		val presenter = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
        presenter.bindTab(tab)
        val tabView = PagerTabView(context)
        tabView.setPresenter(presenter)
        tab.setCustomView(tabView)
		return tabView
    }

	override abstract fun createTitle(context: Context): PagerTab.TitleSource

    /**
     * Equality is by concrete class only, so any two instances of the same subclass compare equal,
     * and hashCode, also taken from the class, stays consistent with it.
     */
    override fun equals(other: Any?) = this === other || other != null && this::class == other::class

    override fun hashCode() = this::class.hashCode()
}
