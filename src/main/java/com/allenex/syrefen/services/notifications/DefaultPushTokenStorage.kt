package com.allenex.syrefen.services.notifications

import com.allenex.syrefen.services.app.AppPreferences
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Keeps the push token in the app preferences, so a token from an earlier run is offered at once.
 */
class DefaultPushTokenStorage(private val preferences: AppPreferences) : PushTokenStorage {

    private val channel = ConflatedBroadcastChannel<String>()

    init {
        preferences.getString(KEY_TOKEN, null)?.let { channel.offer(it) }
    }

    override fun observeToken(): Flow<String> = channel.asFlow().distinctUntilChanged()

    override fun setToken(token: String) {
        preferences.putString(KEY_TOKEN, token)
        channel.offer(token)
    }

    companion object {
        private const val KEY_TOKEN = "notifications.token"
    }
}
