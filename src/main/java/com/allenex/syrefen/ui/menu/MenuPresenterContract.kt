/*
 * Lists what a menu screen reports to its presenter: the view attaching and detaching, then item,
 * back and feedback actions.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.ui.menu.items.MenuItem

interface MenuPresenterContract {

    fun attachView(view: MenuView2)

    fun detachView()

    fun onViewAppeared()

    fun onItemSelected(item: MenuItem)

    /**
     * Runs the selected item's action again.
     */
    fun onConfirmSelection()

    fun onBackPressed()

    fun onSendFeedbackClicked()
}
