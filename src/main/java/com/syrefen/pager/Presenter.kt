package com.syrefen.pager

/**
 * Bound to its view while the view is attached; [back] handles the back press.
 */
interface Presenter<in V> {
    fun bind(view: V)
    fun back()
    fun unbind()
}
