package com.allenex.syrefen.services.update

import com.allenex.syrefen.api.content.entities.EventSettings
import java.util.Date

/**
 * One content update: the event's content for [appLocale] lives under [contentPath] in the content
 * locale [locale], published at [date]. [writeSettings] is false when the stored settings are
 * already those of this version.
 */
data class UpdateRequest(
    val eventId: Long,
    val appLocale: String,
    val contentPath: String,
    val locale: String,
    val date: Date,
    val settings: EventSettings,
    val writeSettings: Boolean = true
)
