/*
 * Wraps a collector so that every emitted id except -1 is forwarded unchanged to upstream, in the
 * order it is received.
 */
package com.allenex.syrefen.services.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValidIdFilter(
    private val upstream: FlowCollector<Long>,
    tickFlow: Flow<Long>
) : FlowCollector<Long> {

    // Skips the -1 placeholder id.
    override suspend fun emit(value: Long) {
        if (value != -1L) {
            upstream.emit(value)
        }
    }
}
