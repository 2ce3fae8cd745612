package com.allenex.syrefen.events.data

/**
 * An event and the content locale it is shown in.
 */
data class ContentInfoKey(val eventId: Long, val locale: String)

fun contentInfoKey(eventId: Long, locale: String): ContentInfoKey = ContentInfoKey(eventId, locale)
