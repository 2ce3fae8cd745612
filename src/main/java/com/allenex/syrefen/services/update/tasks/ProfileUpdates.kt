/*
 * Saves loaded profile field groups for the event and locale, and returns no tasks when nothing
 * was loaded.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.profile.data.ProfileFieldDao
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ProfileFieldsRead
import io.reactivex.Completable

/**
 * The returned list has one entry at most, and nothing is deleted before the save.
 */
internal fun profileUpdates(
        request: UpdateRequest,
        data: ProfileFieldsRead.Data,
        repository: ProfileFieldDao
): List<Completable> = when (data) {
    is ProfileFieldsRead.Data.Empty -> emptyList()
    is ProfileFieldsRead.Data.FieldsLoaded -> listOf(
            repository.saveFields(request.eventId, request.locale, data.groups)
    )
}
