/*
 * Keeps the components whose isVisible is true, in their original order, in a new list;
 * distinctUntilChanged in the menu then compares these lists by equality, so an unchanged visible
 * set is not mapped to badges again.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.services.event.EventComponent
import io.reactivex.functions.Function

internal object VisibleComponentsFilter : Function<List<EventComponent<*>>, List<EventComponent<*>>> {
    override fun apply(components: List<EventComponent<*>>): List<EventComponent<*>> =
            mutableListOf<EventComponent<*>>().apply {
                components.forEach {
                    if (it.isVisible) {
                        add(it)
                    }
                }
            }
}
