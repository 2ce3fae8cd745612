package com.allenex.syrefen.services.event

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import io.reactivex.Observable

/**
 * An open event: its settings, strings and menu components as they are loaded and updated.
 */
interface EventSnapshot {

    val id: Long

    fun observeComponents(): Observable<List<EventComponent<*>>>

    /**
     * The components the signed-in profile's groups may see.
     */
    fun observeAvailableComponents(): Observable<List<EventComponent<*>>>

    fun observeSettings(): Observable<EventSettings>

    fun observeStrings(): Observable<EventStrings>
}
