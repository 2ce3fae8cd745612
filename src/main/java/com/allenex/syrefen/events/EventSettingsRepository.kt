/*
 * Offers the same per-event, per-locale settings in several forms: a one-shot Rx Single, an Rx
 * stream, a coroutine Flow and a suspend call. It also saves settings and looks up a File for each
 * event and locale.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.api.content.entities.EventSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import kotlinx.coroutines.flow.Flow

/**
 * The stored EventSettings.json of each event and content locale.
 */
interface EventSettingsRepository {

    fun loadSettings(eventId: Long, contentLocale: String): Single<EventSettings>

    fun observeSettings(eventId: Long, locale: String): Flow<EventSettings>

    fun saveSettings(eventId: Long, contentLocale: String, settings: EventSettings): Completable

    fun getSettingsStream(eventId: Long, contentLocale: String): Observable<EventSettings>

    suspend fun getEventSettings(eventId: Long, locale: String): EventSettings

    fun getSettingsFile(eventId: Long, contentLocale: String): File
}
