package com.allenex.syrefen.maps.ui

import android.content.Context
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabPresenter
import com.syrefen.pager.PagerTabView

/**
 * A tab of the map pager; [id] is the event.
 */
abstract class MapTab(protected val id: Long, protected val componentId: String, private val type: Type) : PagerTab {

    enum class Type {
        INDOOR,
        GLOBAL
    }

    override fun createView(context: Context, tab: TabLayout.Tab) = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
            .run {
                bindTab(tab)
                PagerTabView(context).apply {
                    setPresenter(this@run)
                    tab.setCustomView(this)
                }
            }

    /**
     * Tabs of one event and type are equal, so the pager keeps its tab when the settings re-emit.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        else -> {
            other as MapTab

            id == other.id && componentId == other.componentId && type == other.type
        }
    }

    override fun hashCode() = 31 * (31 * id.hashCode() + componentId.hashCode()) + type.hashCode()
}
