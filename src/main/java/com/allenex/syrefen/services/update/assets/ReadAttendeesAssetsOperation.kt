/*
 * Builds an optional asset operation that prefetches thumbnails for attendees whose role is
 * SPEAKER. Each prefetch runs on Dispatchers.IO once the Completable is subscribed, and the
 * results are merged into one Completable.
 */
package com.allenex.syrefen.services.update.assets

import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.api.mobile.entities.Attendee
import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.services.update.reader.ReadAttendeesOperation
import io.reactivex.Completable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxCompletable

fun readAttendeesAssetsOperation(
    data: ReadAttendeesOperation.Data,
    downloader: ImageDownloader
): ReadAssetsOperation {

    val assetsLoading = if (data.attendees.isNotEmpty()) {
        // Prefetch images of speakers only
        val operations: List<Completable> = data.attendees.mapNotNull { attendee: Attendee ->
            val imageUrl = attendee.thumbnail

            // The role check ignores case, so "speaker" also matches. Attendees with no thumbnail
            // or any other role get no prefetch.
            if (imageUrl != null && AttendeeRole.SPEAKER.name.equals(attendee.role, true)) {
                rxCompletable(Dispatchers.IO) { downloader.prefetch(imageUrl) }
            } else null
        }

        // Completable.merge runs all prefetches concurrently and completes when every one has
        // finished; an empty list completes at once.
        if (operations.isEmpty()) Completable.complete() else Completable.merge(operations)
    } else Completable.complete()

    return ReadAssetsOperation(
        type = ReadAssetsOperation.Type.OPTIONAL,
        operation = assetsLoading
    )
}
