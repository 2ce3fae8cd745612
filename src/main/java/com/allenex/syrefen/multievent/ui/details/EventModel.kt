/*
 * Backs the details screen of one event. eventData joins the stored event with whether a profile
 * is stored for it. loadEvent and loadRegistration open the event through EventsManager, and the
 * two flag methods write to EventPreferences. attendeeInfoVisible and registrationAvailable read
 * the profile component of the event's settings for its current locale.
 */
package com.allenex.syrefen.multievent.ui.details

import android.content.Context
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.findProfile
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * An event of the listing on its details screen. Loading the event opens it and downloads its
 * content through the update pipeline; registration is read from the downloaded settings.
 */
class EventModel(private val context: Context, private val eventId: Long) : EventDetailsModel, KoinComponent {

    /**
     * Keys of the per-event flags kept in EventPreferences; this class only ever sets them to
     * true.
     */
    companion object {
        private const val KEY_NOT_INTERESTED = "event.notInterested"
        private const val KEY_GET_NOTIFIED = "event.getNotified"
    }

    /**
     * Koin resolves each of these lazily on first use, so nothing is fetched until a method runs.
     */
    private val events: EventInfo by inject()
    private val eventsManager: EventsManager by inject()
    private val profiles: ProfileRepository by inject()
    private val contentInfo: ContentInfo by inject()
    private val settings: EventSettingsRepository by inject()
    private val preferences: EventPreferences by inject()

    /**
     * Empty when the event isn't stored. The buttons are Register and Close, with OpenEvent
     * between them only when the event has a URL, so an event without one gets [Register, Close].
     */
    override fun eventData(): Maybe<EventData> =
        events.event(eventId).flatMap { event ->
            profiles.findProfile(eventId).isEmpty.toMaybe().map { notSignedIn ->
                val actions = listOfNotNull(
                    EventButton.Register,
                    event.url?.let { EventButton.OpenEvent(event.title) },
                    EventButton.Close
                )
                // The last argument is true when a profile is stored for this event id; a missing
                // description becomes an empty string.
                EventData(event, event.description.orEmpty(), actions, !notSignedIn)
            }
        }

    /**
     * False when the settings have no profile component, or that component has no settings.
     */
    override fun attendeeInfoVisible(): Single<Boolean> =
        settings().map { it.components.findProfile()?.settings?.enabled ?: false }

    /**
     * True only when a profile component with settings exists and its sign-up isn't disabled.
     */
    override fun registrationAvailable(): Single<Boolean> =
        settings().map { it.components.findProfile()?.settings?.let { profile -> !profile.isSignUpDisabled } ?: false }

    /**
     * Fails with NoSuchElementException when no profile is stored for the event, as toSingle does
     * on an empty Maybe.
     */
    override fun profile(): Single<ProfileEntity> = profiles.findProfile(eventId).toSingle()

    /**
     * Passes true where loadRegistration passes false.
     */
    override fun loadEvent(): Completable = eventsManager.openEvent(eventId, true)

    /**
     * The settings are read once the event is stored: opening it again joins a download still
     * running (the updater shares it) or just reads what is stored.
     */
    override fun loadRegistration(): Completable = eventsManager.openEvent(eventId, false)

    override suspend fun notInterested() {
        preferences.setBoolean(eventId, KEY_NOT_INTERESTED, true)
    }

    override suspend fun getNotified() {
        preferences.setBoolean(eventId, KEY_GET_NOTIFIED, true)
    }

    /**
     * Uses the first locale that currentLocale emits, and fails if the stream completes without
     * one.
     */
    private fun settings(): Single<EventSettings> =
        contentInfo.currentLocale(eventId).firstOrError().flatMap { settings.loadSettings(eventId, it) }
}
