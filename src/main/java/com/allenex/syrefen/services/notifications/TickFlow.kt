package com.allenex.syrefen.services.notifications

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collection passes the downstream collector and this flow to a ValidIdFilter and collects
 * the Long upstream through it.
 */
@OptIn(InternalCoroutinesApi::class)
class TickFlow(
    private val upstream: Flow<Long>,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) = upstream.collect(ValidIdFilter(collector, this))
}
