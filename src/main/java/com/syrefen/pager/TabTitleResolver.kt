package com.syrefen.pager

import com.allenex.syrefen.api.content.entities.EventSettings
import kotlinx.coroutines.flow.FlowCollector

class TabTitleResolver(
    private val collector: FlowCollector<CharSequence?>,
    private val titleSource: TitleFlow
) : FlowCollector<EventSettings> {
    override suspend fun emit(value: EventSettings) {
        // Looks for a component in the event settings whose id matches this tab's component.
        val customTitle = value.components.find { it.id == PagerTabTitleComponent.getComponentId(titleSource.component) }?.title
        // A missing or empty custom title falls back to the component's default title.
        collector.emit(if (customTitle.isNullOrEmpty()) PagerTabTitleComponent.getTitle(titleSource.component) else customTitle)
    }
}
