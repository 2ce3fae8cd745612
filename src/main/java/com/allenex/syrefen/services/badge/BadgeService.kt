package com.allenex.syrefen.services.badge

import io.reactivex.Observable

/**
 * The app's badge: what the current event's menu holds unseen, shown on every screen's navigation
 * button.
 */
interface BadgeService {

    val badge: Observable<Badge<*>>

    fun start()
}

/**
 * The app's badge as the count the navigation button shows (0 hides it).
 */
object BadgeMapper {

    fun map(service: BadgeService): Observable<Int> =
        service.badge.map { badge -> ((badge as? Badge.Value<*>)?.value as? Number)?.toInt() ?: 0 }
}
