/*
 * Sums the badges of the open event's available components into one app badge. start() follows the
 * open event, switches to its component list and then to a combined stream of their badges. Each
 * sum goes into a relay that badge exposes, and the relay holds None until start runs.
 */
package com.allenex.syrefen.services.app.badge

import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.event.EventsManager
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * The badges of the open event's menu components added up: the navigation button shows the sum.
 */
class BadgeServiceImpl(private val events: EventsManager) : BadgeService {

    private val relay = BehaviorRelay.createDefault<Badge<*>>(Badge.None)

    override val badge: Observable<Badge<*>>
        get() = relay

    override fun start() {
        events.observeEvent()
            .switchMap { it.observeAvailableComponents() }
            .switchMap { components ->
                if (components.isEmpty()) {
                    Observable.just<Badge<*>>(Badge.None)
                } else {
                    // Only Value badges carrying a Number count. For example, badges of 2, None
                    // and 3 give Badge.from(5), and a sum of 0 gives None.
                    Observable.combineLatest<Badge<*>, Badge<*>>(components.map { it.badge }) { badges ->
                        Badge.from(badges.sumOf { ((it as? Badge.Value<*>)?.value as? Number)?.toInt() ?: 0 })
                    }
                }
            }
            .subscribe(relay)
    }
}
