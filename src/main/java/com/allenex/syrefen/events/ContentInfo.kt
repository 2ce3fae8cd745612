package com.allenex.syrefen.events

import com.allenex.syrefen.events.data.ContentInfoKey
import com.allenex.syrefen.events.data.ContentLocale
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date

/**
 * What content of each event is on the device: the version date of each content locale, which
 * content locale serves each app locale, and the content locale the event is shown in now.
 */
interface ContentInfo {

    /**
     * The content locale the event is shown in; emits again when it changes.
     */
    fun currentLocale(eventId: Long): Observable<String>

    /**
     * The content locale stored for the app locale; without one, [fallback] (e.g. the last locale
     * used), and without that the app locale itself.
     */
    fun resolveLocale(eventId: Long, appLocale: String, fallback: (Long) -> String?): Single<String>

    /**
     * Makes the key's locale the event's current content locale.
     */
    fun update(key: ContentInfoKey): Completable

    fun getLocales(eventId: Long): Single<List<ContentLocale>>

    /**
     * True when the stored content of the locale is as new as [date] or newer.
     */
    fun isUpToDate(eventId: Long, contentLocale: String, date: Date): Single<Boolean>

    fun saveContentInfo(eventId: Long, date: Date, contentLocale: String): Completable

    fun saveContent(items: List<ContentLocale>): Completable

    fun deleteContent(eventId: Long, appLocale: String): Completable

    /**
     * Drops the app locale's links to content locales other than [contentLocale].
     */
    fun deleteOutdated(eventId: Long, appLocale: String, contentLocale: String): Completable
}
