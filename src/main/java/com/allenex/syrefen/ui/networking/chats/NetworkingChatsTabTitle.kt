/*
 * Produces the chats tab title as a flow of strings that follows the event's locale. Each locale
 * the event emits switches observation to the settings for that locale. Each settings value goes
 * to a TitleMapper, which emits the chats component's title or falls back to a string resource.
 */
package com.allenex.syrefen.ui.networking.chats

import android.content.Context
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapLatest
import org.koin.core.KoinComponent
import org.koin.core.inject

class NetworkingChatsTabTitle(
        internal val context: Context,
        private val eventId: Long
) : PagerTab.TitleSource, KoinComponent {
    private val locales: EventLocaleRepository by inject()
    private val settings: EventSettingsRepository by inject()

    /**
     * flatMapLatest cancels the previous locale's settings stream when a new locale arrives, so
     * only settings for the current locale reach the title.
     */
    override fun value(): Flow<String> =
            locales.observeLocale(eventId)
                    .flatMapLatest { settings.observeSettings(eventId, it) }
                    .let { TitleFlow(it, this) }

    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    internal class TitleFlow(
            private val source: Flow<EventSettings>,
            internal val title: NetworkingChatsTabTitle
    ) : Flow<String> {
        override suspend fun collect(downstream: FlowCollector<String>) {
            source.collect(TitleMapper(downstream, this))
        }
    }
}
