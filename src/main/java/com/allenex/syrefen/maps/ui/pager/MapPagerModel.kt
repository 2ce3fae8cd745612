/*
 * Supplies the map pager's tabs as a flow: it follows the event's locale, switches to that
 * locale's settings, and emits a global-map tab, an indoor-map tab, both or none, depending on the
 * settings' map. The repositories are injected through Koin, and the same router is handed to each
 * tab.
 */
package com.allenex.syrefen.maps.ui.pager

import com.syrefen.pager.PagerModel
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.api.content.entities.hasGlobalMap
import com.allenex.syrefen.api.content.entities.hasIndoorMap
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.maps.ui.global.GlobalMapTab
import com.allenex.syrefen.maps.ui.indoor.IndoorMapTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

class MapPagerModel(
    eventId: Long,
    componentId: String,
    private val router: MapRouter
) : PagerModel(
    eventId = eventId,
    componentId = componentId
), KoinComponent {

    private val locales: EventLocaleRepository by inject()
    private val settings: EventSettingsRepository by inject()

    override val pages: Flow<List<PagerTab>>
        get() = locales
            .observeLocale(eventId)
            .flatMapLatest {
                // flatMapLatest drops the settings stream of the previous locale when the locale
                // changes, so stale settings never produce tabs.
                settings.observeSettings(eventId, it)
            }
            .map { settings ->
                listOfNotNull(
                    if (settings.map.hasGlobalMap()) GlobalMapTab(eventId, componentId, router) else null,
                    if (settings.map.hasIndoorMap()) IndoorMapTab(eventId, componentId, router) else null
                )
            }
            .distinctUntilChanged()
}
