package com.allenex.syrefen.ui.networking.chats

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.chatsComponent
import kotlinx.coroutines.flow.FlowCollector
import ru.community.kvalter2017.R

/**
 * Emits exactly one title per settings value with no de-duplication, so an unchanged title is
 * emitted again.
 */
internal class TitleMapper(
        private val downstream: FlowCollector<String>,
        private val titleFlow: NetworkingChatsTabTitle.TitleFlow
) : FlowCollector<EventSettings> {
    override suspend fun emit(value: EventSettings) {
        // Falls back to the default title when the component or its title is missing
        val title = chatsComponent(value.components)?.title
                ?: titleFlow.title.context.getString(R.string.chats_title)

        downstream.emit(title)
    }
}
