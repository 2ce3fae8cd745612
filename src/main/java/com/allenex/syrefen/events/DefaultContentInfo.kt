/*
 * Keeps per-event content-locale data in the core database through SQLDelight queries and returns
 * it as RxJava types. Each one-shot method wraps its query in fromCallable or fromAction, so
 * nothing runs until a subscriber arrives, and it then runs on that subscriber's thread; only
 * currentLocale is a live stream. update writes the row that currentLocale observes. resolveLocale
 * reads the app-to-content links that saveContent and deleteOutdated maintain, and isUpToDate
 * compares against the dates that saveContentInfo stores.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.db.sqldelight.ContentVersion
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.events.data.ContentInfoKey
import com.allenex.syrefen.events.data.ContentLocale
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToOneNotNull
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable
import com.allenex.syrefen.db.sqldelight.ContentLocale as ContentLocaleRow

/**
 * Content info kept in the core database: contentVersion (version date per content locale),
 * contentLocale (which content locale serves an app locale) and currentLocale (the locale shown).
 */
class DefaultContentInfo(private val database: CoreDatabase) : ContentInfo {

    /**
     * Re-runs the query on the IO dispatcher whenever the currentLocale table changes, and emits
     * nothing while the event has no row; distinctUntilChanged drops repeats of the same locale.
     */
    override fun currentLocale(eventId: Long): Observable<String> =
        database.currentLocaleQueries()
            .currentLocale(eventId)
            .asFlow()
            .mapToOneNotNull(Dispatchers.IO)
            .map { it.eventLocale }
            .distinctUntilChanged()
            .asObservable()

    override fun resolveLocale(eventId: Long, appLocale: String, fallback: (Long) -> String?): Single<String> =
        Single.fromCallable {
            // Example: with no stored link for appLocale "de" and a fallback that returns null,
            // the result is "de"; the fallback is called only when no link is stored.
            database.contentLocaleQueries()
                .findByAppLocale(eventId, appLocale) { _, _, contentLocale -> contentLocale }
                .executeAsOneOrNull()
                ?: fallback(eventId)
                ?: appLocale
        }

    override fun update(key: ContentInfoKey): Completable = Completable.fromAction {
        database.currentLocaleQueries().upsert(CurrentLocale.Impl(key.eventId, key.locale))
    }

    override fun getLocales(eventId: Long): Single<List<ContentLocale>> = Single.fromCallable {
        database.contentLocaleQueries()
            .locales(eventId) { id, appLocale, contentLocale -> ContentLocale(id, appLocale, contentLocale) }
            .executeAsList()
    }

    override fun isUpToDate(eventId: Long, contentLocale: String, date: Date): Single<Boolean> = Single.fromCallable {
        val stored = database.contentVersionQueries()
            .version(eventId, contentLocale) { _, _, contentDate -> contentDate }
            .executeAsOneOrNull()
        // A missing version counts as outdated, and an equal date counts as current: a stored date
        // equal to the requested one gives true.
        stored != null && !stored.before(date)
    }

    override fun saveContentInfo(eventId: Long, date: Date, contentLocale: String): Completable = Completable.fromAction {
        database.contentVersionQueries().insert(ContentVersion.Impl(eventId, contentLocale, date))
    }

    override fun saveContent(items: List<ContentLocale>): Completable = Completable.fromAction {
        database.contentLocaleQueries().transaction {
            // All rows go in one transaction, so a failing insert leaves none of the list stored.
            items.forEach { database.contentLocaleQueries().insert(ContentLocaleRow.Impl(it.eventId, it.locale, it.appLocale)) }
        }
    }

    override fun deleteContent(eventId: Long, appLocale: String): Completable = Completable.fromAction {
        database.contentLocaleQueries().deleteExcept(eventId, appLocale, "")
    }

    override fun deleteOutdated(eventId: Long, appLocale: String, contentLocale: String): Completable = Completable.fromAction {
        database.contentLocaleQueries().deleteExcept(eventId, appLocale, contentLocale)
    }
}
