/*
 * Binds MenuBrandingItem rows that have no description into a MenuHeaderView. The bind extension
 * below also fills AboutModule's header.
 */
package com.allenex.syrefen.ui.menu.header

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule

class MenuHeaderViewHolder(val view: MenuHeaderView) : RecyclerView.ViewHolder(view)

/**
 * Shows the event's logo when there is no description to go with it; with one, the about module
 * shows it.
 */
class MenuHeaderModule : AdapterModule<MenuBrandingItem, MenuHeaderViewHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is MenuBrandingItem && item.description == null

    override fun onCreateViewHolder(parent: ViewGroup) = MenuHeaderViewHolder(MenuHeaderView(parent.context))

    override fun onBindViewHolder(holder: MenuHeaderViewHolder, item: MenuBrandingItem) =
            holder.view.bind(item)
}

/**
 * Shared with AboutModule, which binds its first child the same way.
 */
internal fun MenuHeaderView.bind(item: MenuBrandingItem) {
    setLogoType(item.type)
    setTitle(item.title)
    // Only the ICON type loads imageUrl through setIcon. Every other type, including the default
    // IMAGE, goes through setImage.
    when (item.type) {
        com.allenex.syrefen.api.content.entities.EventSettings.Branding.MenuLogo.Type.ICON -> setIcon(item.imageUrl)
        else -> setImage(item.imageUrl)
    }
}
