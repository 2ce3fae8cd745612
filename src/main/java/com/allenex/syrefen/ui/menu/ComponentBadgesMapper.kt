/*
 * Maps a component list to a stream that emits the whole list of component and badge pairs again
 * whenever any component's badge stream emits, using combineLatest with BadgeZipper.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.services.event.EventComponent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object ComponentBadgesMapper : Function<List<EventComponent<*>>, ObservableSource<out List<MenuModel.EventComponentData>>> {
    override fun apply(components: List<EventComponent<*>>): ObservableSource<out List<MenuModel.EventComponentData>> =
            if (components.isEmpty()) {
                // combineLatest over no sources emits nothing, so one empty list is emitted here
                // to keep the menu updating.
                Observable.just(listOf())
            } else {
                // Badge streams are kept in component order so BadgeZipper can match them by
                // index.
                val badges = components.mapTo(ArrayList(components.size)) { it.badge }

                Observable.combineLatest(badges, BadgeZipper(components))
            }
}
