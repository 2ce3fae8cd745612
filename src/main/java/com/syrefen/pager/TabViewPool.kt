/*
 * Keeps one lazily created view per tab position and hands the selected view to the view shifter.
 * setItems replaces the list and destroys every cached view except the current tab's, which moves
 * to that tab's new index if the tab is still present. selectItem creates or reuses the view for a
 * position and shows it. destroyViews releases all cached views.
 */
package com.syrefen.pager

import android.util.SparseArray
import android.view.View
import com.allenex.syrefen.ui.screen.ViewLifecycleListener

class TabViewPool<T : PagerTab>(private val viewShifter: ViewShifter) {

    var currentPosition = NO_POSITION
        private set
    private val views = SparseArray<View>()
    private val items = ArrayList<T>()

    /**
     * Throws while nothing is selected, since currentPosition is then -1.
     */
    val currentItem: T
        get() = items[currentPosition]

    val currentView: View?
        get() = views[currentPosition]

    init {
        viewShifter.setAdapter(this)
    }

    fun setItems(items: List<T>) {
        // An equal list leaves the views and the selection untouched.
        if (this.items == items) {
            return
        }

        val currentTab: T?
        val currentView: View?

        if (currentPosition != NO_POSITION) {
            currentTab = currentItem
            currentView = this.currentView
        } else {
            currentTab = null
            currentView = null
        }

        val keptView = if (currentTab != null && items.contains(currentTab)) currentView else null
        for (index in 0 until views.size()) {
            val view = views.valueAt(index)
            if (view !== keptView) {
                (view as? ViewLifecycleListener)?.onViewDestroyed()
            }
        }
        views.clear()

        this.items.clear()
        this.items.addAll(items)

        if (currentTab != null) {
            val newPosition = items.indexOf(currentTab)
            // If the current tab was removed, indexOf gives -1 and the selection falls back to 0
            // with no cached view.
            currentPosition = maxOf(newPosition, 0)
            if (newPosition >= 0 && currentView != null) {
                views.put(newPosition, currentView)
            }
        }
    }

    fun selectItem(position: Int) {
        // Positions past the end are ignored and the selection is kept.
        if (items.size <= position) {
            return
        }
        val view = views[position] ?: items[position].createView(viewShifter.context).also {
            views.append(position, it)
        }
        viewShifter.setView(view)
        currentPosition = position
    }

    fun destroyViews() {
        for (index in 0 until views.size()) {
            (views.valueAt(index) as? ViewLifecycleListener)?.onViewDestroyed()
        }
        views.clear()
    }

    companion object {
        private const val NO_POSITION = -1
    }
}
