package com.allenex.syrefen.events

import com.allenex.syrefen.api.content.entities.EventStrings
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Keeps the strings as JSON files under the given folder, one folder per event and one file per
 * content locale, like [DefaultEventSettingsRepository].
 */
class DefaultEventStringsRepository(
    private val parentDir: File,
    private val dirNameFormat: String = "event-strings-%s",
    private val fileNameFormat: String = "event-strings-%s.json"
) : EventStringsRepository {

    /**
     * One worker thread, so reads and writes of the files never overlap.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    override fun getStrings(eventId: Long, contentLocale: String): Single<EventStrings> = Single
        .fromCallable {
            FileReader(getStringsFile(eventId, contentLocale)).use { Gson().fromJson(it, EventStrings::class.java) }
        }
        .subscribeOn(scheduler)

    override fun saveStrings(eventId: Long, contentLocale: String, strings: EventStrings): Completable = Completable
        .fromAction {
            FileWriter(getStringsFile(eventId, contentLocale)).use { Gson().toJson(strings, it) }
        }
        .subscribeOn(scheduler)

    override fun getStringsFile(eventId: Long, contentLocale: String): File {
        val parentFolder = File(parentDir, dirNameFormat.format(Locale.US, eventId))

        if (!parentFolder.exists()) {
            parentFolder.mkdirs()
        }

        return File(parentFolder, fileNameFormat.format(Locale.US, contentLocale))
    }
}
