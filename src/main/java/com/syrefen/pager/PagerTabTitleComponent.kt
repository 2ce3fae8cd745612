/*
 * Builds a title flow for one event. The flow follows the event's locale and, for each locale,
 * observes that locale's event settings. Each settings value goes to a TabTitleResolver along with
 * the downstream collector and the wrapping TitleFlow.
 */
package com.syrefen.pager

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapLatest
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Tab title resolved from the event settings for the current event locale.
 */
class PagerTabTitleComponent constructor(
    private val eventId: Long,
    internal val componentId: String,
    internal val title: String
) : PagerTab.TitleSource, KoinComponent {

    /**
     * Koin resolves both repositories lazily, on first access, so neither is looked up until
     * value() is called.
     */
    private val locales: EventLocaleRepository by inject()
    private val settings: EventSettingsRepository by inject()
    override fun value(): Flow<String> {
        return TitleFlow(
            locales
                .observeLocale(eventId)
                .flatMapLatest { locale ->
                    settings.observeSettings(eventId, locale)
                }, this@PagerTabTitleComponent
        )
    }

    @OptIn(InternalCoroutinesApi::class)
    internal class TitleFlow(
        private val upstream: Flow<EventSettings>,
        internal val component: PagerTabTitleComponent
    ) : Flow<String> {

        /**
         * Passing this lets the resolver reach the owning component through TitleFlow's component
         * field.
         */
        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(
                TabTitleResolver(
                    collector,
                    this
                )
            )
        }
    }
}
