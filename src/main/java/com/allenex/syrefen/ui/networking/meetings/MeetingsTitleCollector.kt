/*
 * Turns each incoming event settings value into a meetings tab title and passes that string on to
 * another collector.
 */
package com.allenex.syrefen.ui.networking.meetings

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.findMeetingsComponent
import kotlinx.coroutines.flow.FlowCollector
import ru.community.kvalter2017.R

internal class MeetingsTitleCollector(
    private val downstream: FlowCollector<String>,
    private val titleSource: NetworkingMeetingsTabTitle.TitleFlow
) : FlowCollector<EventSettings> {

    override suspend fun emit(value: EventSettings) {
        // If there is no meetings component or its title is null, the localized default meetings
        // title is read through the title source's context.
        val title = value.components.findMeetingsComponent()?.title
            ?: titleSource.title.context.getString(R.string.meetings_title)

        downstream.emit(title)
    }
}
