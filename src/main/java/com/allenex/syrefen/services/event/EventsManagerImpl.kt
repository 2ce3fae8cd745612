/*
 * Keeps one ObservableEvent at a time in a relay and republishes it to observers. The constructor
 * selects the stored current event and opens it without an update. openEvent stores the new ID,
 * selects it and opens it. select reuses the held event when the ID matches; otherwise it closes
 * the held event before creating and publishing a new one.
 */
package com.allenex.syrefen.services.event

import android.content.Context
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.update.EventUpdateService
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Opens the stored current event at start, and each event asked for later, closing the one before.
 */
class EventsManagerImpl(
    private val context: Context,
    private val settings: EventSettingsRepository,
    private val strings: EventStringsRepository,
    private val updater: EventUpdateService,
    private val profiles: ProfileRepository,
    private val appStateService: AppStateService,
    private val authService: AuthService,
    private val locales: AppLocales,
    private val contentInfo: ContentInfo,
    private val preferences: EventPreferences,
    private val currentEvent: CurrentEventStore
) : EventsManager {

    /**
     * Filled by the constructor's select, even for NO_EVENT, so a subscriber gets an event as soon
     * as it subscribes.
     */
    private val events = BehaviorRelay.create<ObservableEvent>()

    init {
        // With no event chosen (-1) there is nothing to load.
        val event = select(currentEvent.getCurrent())
        if (event.id != NO_EVENT) {
            // Errors are only logged, and the event stays in the relay even if opening fails.
            event.open2(false)
                .subscribe({}, { Logger.log(LOG_TAG, "Unable to open event: ${it.message}") })
        }
    }

    /**
     * The identity map only widens ObservableEvent to EventSnapshot.
     */
    override fun observeEvent(): Observable<EventSnapshot> = events.map { it }

    /**
     * The defer block runs nothing until subscribed, so the stored ID changes only on subscription
     * and again on each resubscription.
     */
    override fun openEvent(eventId: Long, updateRequired: Boolean): Completable = Completable.defer {
        currentEvent.setCurrent(eventId)
        select(eventId).open2(updateRequired)
    }

    /**
     * Synchronized so two concurrent selections cannot both close the previous event and publish
     * two new ones.
     */
    @Synchronized
    private fun select(eventId: Long): ObservableEvent {
        // Reselecting the held ID returns the same instance without closing it, and open2 is still
        // called on it again.
        events.value?.takeIf { it.id == eventId }?.let { return it }
        events.value?.close()
        return ObservableEvent(eventId, context, settings, strings, updater, profiles, appStateService,
            authService, locales, contentInfo, preferences)
            .also { events.accept(it) }
    }

    private companion object {
        const val LOG_TAG = "Event"
        const val NO_EVENT = -1L
    }
}
