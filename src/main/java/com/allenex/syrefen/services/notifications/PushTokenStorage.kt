/*
 * Stores the push token with setToken and streams it through observeToken.
 */
package com.allenex.syrefen.services.notifications

import kotlinx.coroutines.flow.Flow

interface PushTokenStorage {

    fun observeToken(): Flow<String>

    fun setToken(token: String)

}
