/*
 * Builds one indoor map pager tab. createView wires a new IndoorMapLayout to its own
 * IndoorMapModel and IndoorMapPresenter for this tab's id and the shared router. createTitle
 * returns a title stream that follows the event's locale and settings, with a fallback string.
 */
package com.allenex.syrefen.maps.ui.indoor

import android.content.Context
import android.view.View
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.api.content.entities.findMapComponent
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.maps.ui.MapTab
import com.allenex.syrefen.maps.ui.pager.MapRouter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class IndoorMapTab(
    id: Long,
    componentId: String,
    private val router: MapRouter
) : MapTab(id, componentId, MapTab.Type.INDOOR) {

    override fun createView(context: Context): View {
        return IndoorMapLayout(context).also {
            val model = IndoorMapModel(id)
            val presenter = IndoorMapPresenter(
                context,
                model,
                router
            )
            it.setPresenter(presenter)
        }
    }

    override fun createTitle(context: Context): PagerTab.TitleSource = Title(context, id)

    private class Title(private val context: Context, private val tabId: Long) : PagerTab.TitleSource, KoinComponent {
        // Both repositories are resolved through Koin lazily, on first access.
        private val locales by inject<EventLocaleRepository>()
        private val settings by inject<EventSettingsRepository>()

        // Each new locale switches to that locale's settings stream and drops the previous one, so
        // the title tracks the current locale.
        override fun value() =
            locales.observeLocale(tabId)
                .flatMapLatest { settings.observeSettings(tabId, it) }
                .map {
                    val mapTitle = findMapComponent(it.components)?.settings?.map?.title
                    // A missing map component, missing settings, or a null or empty title all fall
                    // back to the built-in indoor map title.
                    if (mapTitle.isNullOrEmpty())
                        context.getString(R.string.map_indoor_title)
                    else mapTitle
                }
    }
}
