package com.allenex.syrefen.events

import kotlinx.coroutines.flow.Flow

/**
 * The content locale each event is currently shown in.
 */
interface EventLocaleRepository {

    fun observeLocale(eventId: Long): Flow<String>

    suspend fun getCurrentLocale(eventId: Long): String
}
