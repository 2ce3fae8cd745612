package com.allenex.syrefen.polls.data

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.ReactNativeComponent
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType

/**
 * Where a poll opens: the event's React Native polls component.
 */
data class PollSettings(
    val eventId: Long,
    val path: String,
    val contentType: ContentType,
    val viewType: ReactViewType,
    val properties: Map<String, Any>?
)

/**
 * Whether the event's polls can be opened, and with what; [settings] is null when the event has no
 * polls component.
 */
data class PollsState(val settings: PollSettings?)

/**
 * The polls state of an event's settings: its React Native component of the poll view type, with
 * the app's React Native version among the properties handed to it.
 */
fun createPollsState(settings: EventSettings, eventId: Long, rnVersion: String): PollsState {
    val component = settings.components.filterIsInstance<ReactNativeComponent>()
        .firstOrNull { it.settings?.viewType == ReactViewType.POLL }
    val path = component?.settings?.path ?: return PollsState(null)
    return PollsState(
        PollSettings(
            eventId,
            path,
            component.settings.contentType ?: ContentType.URL,
            ReactViewType.POLL,
            component.settings.properties.orEmpty() + ("rnVersion" to rnVersion)
        )
    )
}
