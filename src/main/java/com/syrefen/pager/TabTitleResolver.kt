/*
 * Maps each event-settings value to a tab title and emits it downstream. It uses the matching
 * component's custom title when that is non-empty, and otherwise the component's default title.
 */
package com.syrefen.pager

import com.allenex.syrefen.api.content.entities.EventSettings
import kotlinx.coroutines.flow.FlowCollector

internal class TabTitleResolver(
    private val collector: FlowCollector<String>,
    private val titleSource: PagerTabTitleComponent.TitleFlow
) : FlowCollector<EventSettings> {
    override suspend fun emit(value: EventSettings) {
        val customTitle = value.components.find { it.id == titleSource.component.componentId }?.title
        collector.emit(if (customTitle.isNullOrEmpty()) titleSource.component.title else customTitle)
    }
}
