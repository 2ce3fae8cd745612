/*
 * Keeps event settings per event and content locale, each as a BehaviorRelay in a ten-entry
 * LruCache. On a cache miss the relay is seeded by parsing that pair's JSON file with Gson. Saving
 * pushes the new value into the relay so that observers see it, then overwrites the file. Every
 * cache access is done under synchronized(this), and loads and saves run on one dedicated thread,
 * so they never overlap.
 */
package com.allenex.syrefen.events

import android.util.LruCache
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.api.content.entities.EventSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

class DefaultEventSettingsRepository(
    private val parentDir: File,
    private val dirNameFormat: String = "event-settings-%s",
    private val fileNameFormat: String = "event-settings-%s.json"
) : EventSettingsRepository {

    /**
     * A single thread runs load and save work in submission order, off the caller's thread.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    /**
     * Once an entry is evicted, the next access rereads the file into a new relay, and subscribers
     * of the evicted relay get no further saves.
     */
    private val cache = LruCache<CacheKey, BehaviorRelay<EventSettings>>(10)

    override fun loadSettings(
        eventId: Long,
        contentLocale: String
    ): Single<EventSettings> = Single
        .fromCallable {
            synchronized(this) {
                val key = CacheKey(eventId, contentLocale)

                // createDefault seeds the relay, so the value!! below always has a value to read.
                cache.get(key) ?: BehaviorRelay.createDefault(
                    JsonReader(FileReader(getSettingsFile(eventId, contentLocale)))
                        .use { Gson().fromJson<EventSettings>(it, EventSettings::class.java) }
                ).also { cache.put(key, it) }
            }
        }
        .map { it.value!! }
        .subscribeOn(scheduler)

    override fun observeSettings(eventId: Long, locale: String): Flow<EventSettings> =
        getSettingsStream(eventId, locale)
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
            .flowOn(Dispatchers.IO)

    override fun saveSettings(
        eventId: Long,
        contentLocale: String,
        settings: EventSettings
    ): Completable = Completable
        .fromAction {
            synchronized(this) {
                val key = CacheKey(eventId, contentLocale)

                val eventSettings = cache.get(key)

                if (eventSettings == null) {
                    // No relay is cached, so one is made from the saved value rather than from the
                    // file that is about to be overwritten.
                    BehaviorRelay.create<EventSettings>()
                        .also { cache.put(key, it) }
                        .accept(settings)
                } else {
                    eventSettings.accept(settings)
                }

                // The file is written after the relay is updated, so subscribers receive the new
                // settings before they reach disk.
                FileWriter(getSettingsFile(eventId, contentLocale)).use {
                    Gson().toJson(settings, it)
                }
            }
        }
        .subscribeOn(scheduler)

    override fun getSettingsStream(
        eventId: Long,
        contentLocale: String
    ): Observable<EventSettings> = synchronized(this) {
        val key = CacheKey(eventId, contentLocale)

        cache.get(key) ?: BehaviorRelay.createDefault(
            JsonReader(FileReader(getSettingsFile(eventId, contentLocale)))
                .use { Gson().fromJson<EventSettings>(it, EventSettings::class.java) }
        ).also { cache.put(key, it) }
    }

    override suspend fun getEventSettings(eventId: Long, locale: String): EventSettings =
        withContext(Dispatchers.IO) {
            // The relay replays its latest value, so first() returns the cached or freshly loaded
            // settings.
            observeSettings(eventId, locale).first()
        }

    override fun getSettingsFile(eventId: Long, contentLocale: String): File {
        // With the default formats, event 42 and locale "en" map to
        // parentDir/event-settings-42/event-settings-en.json. Locale.US keeps the number
        // formatting stable.
        val parentFolder = File(parentDir, dirNameFormat.format(Locale.US, eventId))

        // A plain file standing where the folder belongs is removed so the folder can be created.
        if (parentFolder.exists() && parentFolder.isFile) {
            parentFolder.delete()
        }

        if (!parentFolder.exists()) {
            parentFolder.mkdirs()
        }

        return File(parentFolder, fileNameFormat.format(Locale.US, contentLocale))
    }

    /**
     * As a data class it compares by value, so keys built separately for the same event and locale
     * find the same cache entry.
     */
    private data class CacheKey(
        val eventId: Long,
        val contentLocale: String
    )
}
