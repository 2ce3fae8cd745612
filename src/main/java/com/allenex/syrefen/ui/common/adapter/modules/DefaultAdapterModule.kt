/*
 * Adapter module for SpaceItem gaps. Each gap is an empty View that spans the full width, and its
 * height is set from the item's dimension resource when it is bound.
 */
package com.allenex.syrefen.ui.common.adapter.modules

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.ui.common.adapter.space.SpaceItem
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule

/**
 * The items every list may hold: the gaps ([SpaceItem]).
 */
class DefaultAdapterModule : AdapterModule<SpaceItem, RecyclerView.ViewHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is SpaceItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: SpaceItem) {
        // The height is set again on every bind, because a recycled holder may have shown a gap of
        // a different height.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            holder.itemView.resources.getDimensionPixelSize(item.height)
        )
    }
}
