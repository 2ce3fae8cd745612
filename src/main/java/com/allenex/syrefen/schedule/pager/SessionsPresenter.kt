package com.allenex.syrefen.schedule.pager

import com.syrefen.pager.PagerView
import com.syrefen.pager.Presenter

/**
 * The schedule pager's presenter: the pager's own work and the search menu item.
 */
interface SessionsPresenter : Presenter<PagerView<*>> {
    fun search()
}
