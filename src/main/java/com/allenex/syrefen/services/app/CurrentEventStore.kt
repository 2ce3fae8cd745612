package com.allenex.syrefen.services.app

import kotlinx.coroutines.flow.Flow

/**
 * Contract for reading, setting, clearing and observing the current event id.
 */
interface CurrentEventStore {
    fun getCurrent(): Long
    fun setCurrent(current: Long?)
    fun observeCurrent(): Flow<Long>
}
