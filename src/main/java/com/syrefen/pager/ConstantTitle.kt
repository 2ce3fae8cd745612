/*
 * Supplies a tab title that never changes, as a one-value flow.
 */
package com.syrefen.pager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class ConstantTitle(private val title: String) : PagerTab.TitleSource {
    override fun value(): Flow<String> = flowOf(title)
}
