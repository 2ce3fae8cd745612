package com.syrefen.pager

import com.allenex.syrefen.analytics.Analytics
import kotlinx.coroutines.flow.Flow

/**
 * The model of a pager screen: its tabs, and the event ([eventId]) and menu component it shows.
 */
interface PagerModelBase {
    val pages: Flow<List<PagerTab>>
    val analytics: Analytics
    val componentId: String
    val eventId: Long
}
