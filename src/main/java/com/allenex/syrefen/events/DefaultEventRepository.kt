package com.allenex.syrefen.events

import com.syrefen.decryptBase64
import io.reactivex.Maybe

/**
 * Reads the API token from the settings of the event's current content locale; the settings keep
 * it encrypted with the event id as salt.
 */
class DefaultEventRepository(
    private val contentInfo: ContentInfo,
    private val eventSettings: EventSettingsRepository
) : EventRepository {

    override fun getApiToken(eventId: Long): Maybe<String> =
        contentInfo.currentLocale(eventId)
            .firstElement()
            .flatMapSingleElement { eventSettings.loadSettings(eventId, it) }
            .flatMap { settings -> Maybe.fromCallable { settings.settings?.token } }
            .map { it.decryptBase64(salt = eventId.toString()) }
}
