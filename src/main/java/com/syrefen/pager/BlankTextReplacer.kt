/*
 * Forwards each emitted character sequence to the wrapped collector, replacing an empty one with a
 * single space.
 */
package com.syrefen.pager

import kotlinx.coroutines.flow.FlowCollector

internal class BlankTextReplacer(
    private val collector: FlowCollector<CharSequence>,
    tabTitleFlow: PagerTabPresenter.TabTitleFlow
) : FlowCollector<CharSequence> {
    override suspend fun emit(value: CharSequence) {
        collector.emit(if (value.isEmpty()) " " else value)
    }
}
