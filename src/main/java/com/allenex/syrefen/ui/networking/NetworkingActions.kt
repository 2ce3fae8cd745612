/*
 * Extends the pager presenter contract with the action behind the view's add button for a given
 * tab.
 */
package com.allenex.syrefen.ui.networking

import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerView
import com.syrefen.pager.Presenter

interface NetworkingActions : Presenter<PagerView<*>> {

    fun addAttendees(tab: PagerTab)
}
