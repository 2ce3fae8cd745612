package com.allenex.syrefen.events.data

/**
 * The content locale ([locale]) that serves an app locale of an event.
 */
data class ContentLocale(val eventId: Long, val appLocale: String, val locale: String) {

    /**
     * "en" for "en-US".
     */
    fun languageCode(): String = locale.substringBefore('-')
}

fun contentItems(eventId: Long, locale: String, contentLocale: String): List<ContentLocale> =
    listOf(ContentLocale(eventId, locale, contentLocale))
