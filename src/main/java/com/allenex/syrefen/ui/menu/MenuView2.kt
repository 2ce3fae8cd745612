package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.ui.menu.items.MenuItem
import com.minyushov.adapter.AdapterItem

interface MenuView2 {

    /**
     * The item whose screen was opened last; null when none is.
     */
    var selectedItem: MenuItem?

    fun showItems(items: List<AdapterItem>, columns: Int)

    fun showToolbar()

    fun hideToolbar()

    /**
     * The menu folds onto the selected item: the toolbar offers to open it again.
     */
    fun collapse()

    /**
     * No item is selected any more.
     */
    fun close()
}
