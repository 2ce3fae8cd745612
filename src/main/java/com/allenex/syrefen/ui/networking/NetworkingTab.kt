/*
 * Base for networking tabs. It builds each tab's custom view from createTitle and
 * tabPresenterOptions and compares tabs by exact class, id and type.
 */
package com.allenex.syrefen.ui.networking

import android.content.Context
import android.view.View
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabPresenter
import com.syrefen.pager.PagerTabView
import com.google.android.material.tabs.TabLayout

abstract class NetworkingTab(protected val id: Long, private val type: Type) : PagerTab {

    enum class Type {
        CHATS,
        MEETINGS
    }

    /**
     * The presenter is bound to the Material tab first, and the new view then becomes that tab's
     * custom view.
     */
    override fun createView(context: Context, tab: TabLayout.Tab) = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
            .run {
                bindTab(tab)
                PagerTabView(context).apply {
                    setPresenter(this@run)
                    tab.setCustomView(this)
                }
            }

    override fun equals(other: Any?) = when {
        this === other -> true
        // Exact class comparison stops one subclass from equalling a different subclass that has
        // the same id and type.
        javaClass != other?.javaClass -> false
        else -> {
            other as NetworkingTab

            id == other.id && type == other.type
        }
    }

    override fun hashCode() = 31 * id.hashCode() + type.hashCode()
}
