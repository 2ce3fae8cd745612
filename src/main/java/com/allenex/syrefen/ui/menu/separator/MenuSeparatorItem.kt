/*
 * A separator item and the module that draws it: a full-width line one density-independent pixel
 * high, in a fixed translucent colour. Nothing depends on the item's data, so binding does
 * nothing.
 */
package com.allenex.syrefen.ui.menu.separator

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule

/**
 * A line between the components and the account entries.
 */
class MenuSeparatorItem : AdapterItem

class MenuSeparatorModule : AdapterModule<MenuSeparatorItem, RecyclerView.ViewHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is MenuSeparatorItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        val line = View(parent.context).apply {
            // Adding 0.5 rounds to the nearest pixel. For example, density 2.75 gives 3.25, which
            // is truncated to 3 px.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (density + 0.5f).toInt())
            setBackgroundColor(0x33808080)
        }
        return object : RecyclerView.ViewHolder(line) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: MenuSeparatorItem) {}
}
