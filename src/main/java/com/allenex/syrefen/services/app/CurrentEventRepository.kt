/*
 * Persists the selected event id under one preferences key and mirrors each change into a
 * conflated channel, which observers read as a Flow. The value -1 means no event, both for stored
 * reads and on the channel.
 */
package com.allenex.syrefen.services.app

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class CurrentEventRepository(private val preferences: AppPreferences): CurrentEventStore {
    private val channel = BroadcastChannel<Long>(Channel.CONFLATED)

    init {
        // Seeds the stored id (or -1 for no event) so observers get a value immediately.
        channel.offer(getCurrent())
    }

    override fun getCurrent(): Long {
        return preferences.getLong("event.current", -1L)
    }

    override fun setCurrent(current: Long?) {
        if (current != null) {
            preferences.putLong("event.current", current)
        }
        else {
            preferences.remove("event.current")
        }

        // Clearing emits -1, which matches what getCurrent() returns once the key is removed.
        channel.offer(current ?: -1L)
    }

    override fun observeCurrent(): Flow<Long> {
        // Drops repeats: setting 5 twice emits 5 only once.
        return channel.asFlow().distinctUntilChanged()
    }

    companion object {

    }
}
