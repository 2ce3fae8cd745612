/*
 * Backs a RecyclerView with a CompositeAdapter that does all the view work, while remembering the
 * selected menu item. createMenuAdapter registers the caller's modules, then the separator module,
 * and wraps the root. setItems replaces the root's items, redraws everything, and drops a
 * selection that is no longer present, telling the caller through onSelectionLost. Every adapter
 * call is passed to root unchanged.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.ui.menu.items.MenuItem
import com.allenex.syrefen.ui.menu.separator.MenuSeparatorModule
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule
import com.minyushov.adapter.CompositeAdapter
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the menu's items through [root], which holds them, and keeps the item last selected.
 */
class MenuAdapter(private val root: CompositeAdapter<AdapterItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selection: MenuItem? = null

    fun getSelection(): MenuItem? = selection

    fun select(item: MenuItem) {
        selection = item
    }

    fun clearSelection() {
        selection = null
    }

    /**
     * When the selected item is no longer among [items], the selection is cleared and
     * [onSelectionLost] runs.
     */
    fun setItems(items: List<AdapterItem>, onSelectionLost: () -> Unit) {
        root.setItems(items)
        notifyDataSetChanged()
        // The check uses equals, so an equal item rebuilt in the new list keeps the selection, and
        // the callback does not run.
        if (selection != null && items.none { it == selection }) {
            selection = null
            onSelectionLost()
        }
    }

    override fun getItemCount() = root.itemCount

    override fun getItemViewType(position: Int) = root.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = root.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            root.onBindViewHolder(holder, position)
}

fun createMenuAdapter(root: CompositeAdapter<AdapterItem>, vararg modules: AdapterModule<*, *>): MenuAdapter {
    root.addModules(*modules)
    root.addModules(MenuSeparatorModule())
    return MenuAdapter(root)
}
