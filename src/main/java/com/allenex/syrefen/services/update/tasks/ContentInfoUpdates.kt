/*
 * Builds a Completable that deletes the event's content for the app locale and then saves freshly
 * built content items, with the save starting only after the delete completes.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.data.contentItems
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Completable

fun contentInfoUpdate(
        data: UpdateRequest,
        repository: ContentInfo
) = Completable.concatArray(
        repository.deleteContent(data.eventId, data.appLocale),
        repository.saveContent(contentItems(eventId = data.eventId, locale = data.appLocale, contentLocale = data.locale))
)
