package com.allenex.syrefen.services.notifications

import com.allenex.syrefen.services.locale.LocaleState
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collection wraps the downstream collector, together with this flow, in a
 * NotificationTagMapper and collects the locale upstream through it, producing NotificationTag
 * values.
 */
@OptIn(InternalCoroutinesApi::class)
class TagFlow(
    private val upstream: Flow<LocaleState>,
) : Flow<NotificationTag> {

    override suspend fun collect(collector: FlowCollector<NotificationTag>) = upstream.collect(NotificationTagMapper(collector, this))
}
