/*
 * Reads an event's current locale from the SQLDelight currentLocale query. observeLocale gives a
 * live stream that re-queries when the table changes, and getCurrentLocale gives a one-shot value;
 * both run the query on the IO dispatcher.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.db.sqldelight.CurrentLocaleQueries
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToOne
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class DefaultEventLocaleRepository(
    private val locales: CurrentLocaleQueries
) : EventLocaleRepository {

    override fun observeLocale(eventId: Long): Flow<String> = locales
        .currentLocale(eventId)
        .asFlow()
        .mapToOne(Dispatchers.IO)
        .map { it.eventLocale }
        .distinctUntilChanged()

    override suspend fun getCurrentLocale(eventId: Long): String = withContext(Dispatchers.IO) {
        locales
            .currentLocale(eventId)
            .executeAsOne()
            .eventLocale
    }
}
