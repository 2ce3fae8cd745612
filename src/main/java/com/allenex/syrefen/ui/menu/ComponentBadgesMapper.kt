package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.services.event.EventComponent
import io.reactivex.a0.l_2
import io.reactivex.n_2
import io.reactivex.q

internal object ComponentBadgesMapper : l_2<List<EventComponent<*>>, q<out List<MenuModel.EventComponentData>>> {
    override fun apply(components: List<EventComponent<*>>): q<out List<MenuModel.EventComponentData>> =
            if (components.isEmpty()) {
                n_2.g(listOf())
            } else {
                // Badges are taken in component order so results line up with components by index.
                val badges = components.mapTo(ArrayList(components.size)) { it.badge }

                n_2.a(badges, BadgeZipper(components))
            }
}
