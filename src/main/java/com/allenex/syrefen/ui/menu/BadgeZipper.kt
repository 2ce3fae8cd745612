/*
 * Turns the array of latest badge values from combineLatest into menu data by pairing each value
 * with the component at the same index, so the array must follow the order of the components list
 * and every value must be a Badge.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.event.EventComponent
import io.reactivex.functions.Function

internal class BadgeZipper(val components: List<EventComponent<*>>) : Function<Array<Any>, List<MenuModel.EventComponentData>> {
    override fun apply(output: Array<Any>): List<MenuModel.EventComponentData> {
        val result = mutableListOf<MenuModel.EventComponentData>()

        output.forEachIndexed { index, badge ->
            result.add(MenuModel.EventComponentData(
                    component = components[index],
                    badge = badge as Badge<*>
            ))
        }

        return result
    }
}
