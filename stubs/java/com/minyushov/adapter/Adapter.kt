// Stand-in for the com.minyushov.adapter RecyclerView composite-adapter library (not on Maven Central): items of many types, one module per type, one adapter.
package com.minyushov.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An item of a composite list. Each item type is shown by the module that accepts it.
 */
interface AdapterItem

/**
 * Creates and binds the views of one item type.
 */
abstract class AdapterModule<I : AdapterItem, VH : RecyclerView.ViewHolder> {

    abstract fun isModuleItem(item: AdapterItem): Boolean

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, item: I)
}

/**
 * A RecyclerView adapter that shows a list of mixed items through its modules. The first module
 * that accepts an item shows it.
 */
open class CompositeAdapter<T : AdapterItem> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val modules = mutableListOf<AdapterModule<*, *>>()

    var items: List<T> = emptyList()
        private set

    fun addModules(vararg modules: AdapterModule<*, *>): CompositeAdapter<T> {
        this.modules.addAll(modules)
        notifyDataSetChanged()
        return this
    }

    open fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val type = modules.indexOfFirst { it.isModuleItem(item) }
        require(type >= 0) { "No module for item $item" }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            modules[viewType].onCreateViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val module = modules[getItemViewType(position)] as AdapterModule<AdapterItem, RecyclerView.ViewHolder>
        module.onBindViewHolder(holder, items[position])
    }
}
