/*
 * Turns one read of attendees into database Completables that the caller subscribes to.
 * syncAttendees replaces attendee rows in batches, refreshAttendees replaces per-locale field
 * values, and storeLatestDate records the newest update time for the event and locale. Each
 * function only builds its Completables, so the caller decides when they run and in what order.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.dbmapping.asCreatedDbEntities
import com.allenex.syrefen.dbmapping.toDeletedUuids
import com.allenex.syrefen.dbmapping.toTextValueDbEntities
import com.allenex.syrefen.services.update.reader.ReadAttendeesOperation
import io.reactivex.Completable
import java.util.Date

fun syncAttendees(
        data: ReadAttendeesOperation.Data,
        repository: AttendeesDao
) = data.attendees
        .chunked(500)
        .map {
            // Each chunk yields a pair of its deleted uuids and its created entities, and chunks
            // where both are empty are dropped.
            it.toDeletedUuids() to it.asCreatedDbEntities()
        }.filter { (uuids, entities) ->
            uuids.isNotEmpty() || entities.isNotEmpty()
        }.map { (uuids, entities) ->
            Completable.concatArray(
                    repository.deleteAttendees(uuids),
                    repository.insertAttendees(entities)
            )
        }

/**
 * Returns a one-element list so it can be joined with the other task lists; nothing is read until
 * the action is subscribed.
 */
fun storeLatestDate(
        data: ReadAttendeesOperation.Data,
        repository: AttendeesDao
) = listOf(
        Completable.fromAction {
            // An attendee with a null updatedAt counts as time 0, so it is picked only if no
            // attendee has a date, and then Date(0) is stored.
            val latest = data.attendees
                    .maxByOrNull { it.updatedAt?.time ?: 0L }

            // maxByOrNull is null only when there are no attendees, so nothing is stored then.
            if (latest != null) {
                val date = latest.updatedAt ?: Date(0)
                repository.setUpdateDate(data.eventId, data.locale, date)
            }
        }
)

/**
 * Attendees with a null attendeeId are skipped. All deleteFieldValues chunks come before all
 * insertFieldValues chunks in the returned list.
 */
fun refreshAttendees(
        data: ReadAttendeesOperation.Data,
        repository: AttendeesDao
): List<Completable> {
    // For example, 700 non-null ids give two delete Completables, for 500 and 200 ids.
    val refreshedAttendees = data.attendees
            .mapNotNull { it.attendeeId }
            .let {
                it.chunked(500).map {
                    repository.deleteFieldValues(it, data.locale)
                }
            }

    // The field values of all attendees are flattened first, so a chunk can mix values from
    // several attendees.
    val fields = data.attendees
            .flatMap { it.toTextValueDbEntities() }
            .let {
                it.chunked(500).map {
                    repository.insertFieldValues(it)
                }
            }

    return refreshedAttendees + fields
}
