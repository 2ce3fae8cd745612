/*
 * Saves event strings for the event and locale when the read returned strings, and otherwise
 * returns no tasks.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ReadStringsOperation
import io.reactivex.Completable

/**
 * The save Completable is created here, but it runs only when the caller subscribes to it.
 */
fun optionalUpdates(
        request: UpdateRequest,
        data: ReadStringsOperation.Data,
        repository: EventStringsRepository
): List<Completable> = when (data) {
    is ReadStringsOperation.Data.Empty -> emptyList()
    is ReadStringsOperation.Data.Strings -> listOf(
            repository.saveStrings(request.eventId, request.locale, data.strings)
    )
}
