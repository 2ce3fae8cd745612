/*
 * Turns the event's current locale and settings into the pager tabs for one networking component.
 * Each locale emission switches to the settings stream for that locale, dropping the previous one.
 * The component is then looked up by id, and its kind yields a single chats or meetings tab. A
 * missing id or another kind of component yields no tabs.
 */
package com.allenex.syrefen.ui.networking

import com.syrefen.pager.PagerModel
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.MeetingsComponent
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.ui.networking.chats.NetworkingChatsTab
import com.allenex.syrefen.ui.networking.meetings.NetworkingMeetingsTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The networking model.
 */
class NetworkingModel(eventId: Long, componentId: String) : PagerModel(eventId, componentId), KoinComponent {

    private val locales: EventLocaleRepository by inject()
    private val settings: EventSettingsRepository by inject()

    /**
     * Each read of this getter builds a new flow; distinctUntilChanged compares whole lists with
     * the tabs' own equals, so settings updates that produce the same tab do not re-emit.
     */
    override val pages: Flow<List<PagerTab>>
        get() = locales.observeLocale(eventId)
                .flatMapLatest { settings.observeSettings(eventId, it) }
                .map {
                    // If two components share the id, only the first one is used.
                    val component = it.components.find { it.id == componentId }

                    when (component) {
                        is ChatComponent -> listOf(NetworkingChatsTab(eventId))
                        is MeetingsComponent -> listOf(NetworkingMeetingsTab(eventId))
                        else -> emptyList()
                    }
                }
                .distinctUntilChanged()
}
