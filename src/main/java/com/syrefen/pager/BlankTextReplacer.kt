package com.syrefen.pager

import kotlinx.coroutines.flow.FlowCollector

class BlankTextReplacer(
    private val collector: FlowCollector<CharSequence>,
    tabTitleFlow: TabTitleFlow
) : FlowCollector<CharSequence> {
    /**
     * Empty text is replaced with a single space, so the collector never receives an empty
     * sequence.
     */
    override suspend fun emit(value: CharSequence) {
        collector.emit(if (value.isEmpty()) " " else value)
    }
}
