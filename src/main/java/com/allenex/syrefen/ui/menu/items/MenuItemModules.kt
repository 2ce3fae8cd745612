/*
 * Two adapter modules that draw menu entries with the same MenuItemView. Event components show
 * their badge and no icon. Application entries show a fixed icon, with a title that falls back to
 * a string resource. Both pass taps, with the item and the tapped view, to a callback their owner
 * supplies.
 */
package com.allenex.syrefen.ui.menu.items

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.ui.menu.MenuItemView
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule

class MenuItemViewHolder(val view: MenuItemView) : RecyclerView.ViewHolder(view)

/**
 * Shows event components as grid cells with their badge.
 */
class EventMenuItemModule(
        private val onClick: (EventMenuItem, View) -> Unit
) : AdapterModule<EventMenuItem, MenuItemViewHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is EventMenuItem

    override fun onCreateViewHolder(parent: ViewGroup) = MenuItemViewHolder(MenuItemView(parent.context))

    override fun onBindViewHolder(holder: MenuItemViewHolder, item: EventMenuItem) {
        holder.view.setTitle(item.title)
        // The icon is cleared explicitly because a recycled view may still carry an application
        // entry's icon.
        holder.view.setIcon(null)
        holder.view.setBadge(item.badge)
        holder.view.setOnClickListener { onClick(item, it) }
    }
}

class MenuApplicationItemModule(
        private val onClick: (MenuApplicationItem, View) -> Unit
) : AdapterModule<MenuApplicationItem, MenuItemViewHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is MenuApplicationItem

    override fun onCreateViewHolder(parent: ViewGroup) = MenuItemViewHolder(MenuItemView(parent.context))

    override fun onBindViewHolder(holder: MenuItemViewHolder, item: MenuApplicationItem) {
        // A non-null title from the event's strings wins; otherwise the resource id defaultTitle
        // is shown.
        item.title?.also(holder.view::setTitle) ?: holder.view.setTitle(item.defaultTitle)
        holder.view.setIcon(item.icon)
        holder.view.setOnClickListener { onClick(item, it) }
    }
}
