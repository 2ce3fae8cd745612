/*
 * Reads and writes an event's strings for one content locale as an Rx Single and Completable, and
 * gives the File for that event and locale.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.api.content.entities.EventStrings
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * The stored EventStrings.json of each event and content locale.
 */
interface EventStringsRepository {

    fun getStrings(eventId: Long, contentLocale: String): Single<EventStrings>

    fun saveStrings(eventId: Long, contentLocale: String, strings: EventStrings): Completable

    fun getStringsFile(eventId: Long, contentLocale: String): File
}
