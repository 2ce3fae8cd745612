/*
 * Keeps one event's settings, strings and components in relays for observers, loading them from
 * local repositories in a resolved content locale and reloading them after content updates. open2
 * resolves the locale, loads settings, then strings, builds components from the settings and
 * publishes each result on the main thread. While the app is in foreground, the init subscription
 * calls updateEvent2 on a timer and when the user logs in to this event. Each update ends in
 * refreshEvent, which re-runs open2 without asking for another update. All subscriptions share one
 * CompositeDisposable, which close clears.
 */
package com.allenex.syrefen.services.event

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.events.data.contentInfoKey
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.AppState
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.update.EventUpdateService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

internal class ObservableEvent(private val eventId: Long,
                               private val context: Context,
                               private val settingsSource: EventSettingsRepository,
                               private val stringsSource: EventStringsRepository,
                               private val updater: EventUpdateService,
                               private val profiles: ProfileRepository,
                               appStateService: AppStateService,
                               authService: AuthService,
                               private val locales: AppLocales,
                               private val contentInfo: ContentInfo,
                               private val preferences: EventPreferences) : EventSnapshot {

    /**
     * Accumulates results along the open2 chain: each step returns a copy with one more field
     * filled. updateRequired is carried through so that the last step knows whether to start a
     * content update.
     */
    private data class EventData(val locale: String,
                                 val updateRequired: Boolean,
                                 val settings: EventSettings? = null,
                                 val strings: EventStrings? = null,
                                 val components: List<EventComponent<*>>? = null)

    /**
     * Equality and hashCode use only eventId, so two instances for the same id compare equal.
     */
    override val id = eventId

    private val settingsRelay = BehaviorRelay.create<EventSettings>()

    /**
     * Starts with an empty list, so observeComponents emits at once and updateComponents always
     * has a current list to diff against. The settings and strings relays have no initial value,
     * so their subscribers wait for the first load.
     */
    private val componentsRelay: BehaviorRelay<List<EventComponent<*>>> = BehaviorRelay.createDefault(emptyList())

    private val stringsRelay = BehaviorRelay.create<EventStrings>()

    private val componentFactory = EventComponentFactory()

    private val disposables = CompositeDisposable()

    /**
     * Relay values are posted to the main looper even though loading runs on io threads, so
     * subscribers receive them on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // An instance with the invalid id gets no update subscription.
        if (eventId != EVENT_ID_INVALID) {
            // While in foreground, update the event periodically and whenever the user logs in to it
            disposables.add(appStateService
                .observeState()
                .subscribeOn(Schedulers.io())
                .switchMap { appState ->
                    when (appState) {
                        // Because this is inside switchMap, moving to background disposes the
                        // running timer and login stream. Returning to foreground starts new ones.
                        AppState.FOREGROUND -> {
                            Logger.log(LOG_TAG, "Event updates are turned on: application is in foreground")

                            // A change of locale code restarts the timer. The first tick comes
                            // after a random delay of 0 to 59 seconds, then one every 300 seconds.
                            // For example, a random value of 0.5 gives ticks at 30 s, 330 s and
                            // 630 s. A login to this event adds an immediate tick, and every tick
                            // maps to the current locale.
                            locales.locale()
                                .map { it.code }
                                .distinctUntilChanged()
                                .switchMap { locale ->
                                    Observable.merge(
                                        Observable.interval((Math.random() * 60).toLong(),
                                                            EVENT_UPDATE_INTERVAL,
                                                            TimeUnit.SECONDS),
                                        authService.observeAuthState().filter { it is AuthAction.LoggedIn && it.eventId == eventId })
                                        .map { locale }
                                }
                                .doOnNext { Logger.log(LOG_TAG, "Update event [id = $eventId, locale = $it]") }
                        }
                        else -> {
                            Logger.log(LOG_TAG, "Event updates are turned off: application is in background")

                            Observable.empty<String>()
                        }
                    }
                }
                .subscribe { locale -> updateEvent2(locale) })
        }
    }

    override fun equals(other: Any?) = when {
        this === other           -> true
        other == null || javaClass != other.javaClass -> false
        else                     -> eventId == (other as ObservableEvent).eventId
    }

    override fun hashCode(): Int {
        return eventId.hashCode()
    }

    /**
     * Takes the first app locale and resolves the content locale with a lookup that reads the last
     * locale stored for an id. It then updates the content info entry for that event and locale,
     * and stores the result as the new last locale, so later calls see it.
     */
    private fun getAndUpdateContentLocale(): Single<String> {
        fun getContentLocale(appLocale: String) = contentInfo.resolveLocale(eventId, appLocale)
        {
            preferences.getString(it, LAST_LOCALE_KEY, null)
        }

        return locales.locale().firstOrError()
            .flatMap { getContentLocale(it.code) }
            .flatMap { contentInfo.update(contentInfoKey(eventId, it)).toSingleDefault(it) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { preferences.putString(eventId, LAST_LOCALE_KEY, it) }
    }

    /**
     * Passes false so that the reload does not start another update, which would loop forever.
     * Errors are ignored.
     */
    private fun refreshEvent() {
        Logger.log(LOG_TAG, "Refreshing event [id = $eventId]")

        disposables.add(open2(false)
            .subscribe({}, {}))
    }

    override fun observeComponents(): Observable<List<EventComponent<*>>> {
        return componentsRelay
    }

    /**
     * For each component list, fetches the profile and keeps only the components that the
     * profile's groups may see. switchMap drops a pending profile lookup when the list changes.
     */
    override fun observeAvailableComponents(): Observable<List<EventComponent<*>>> {
        return componentsRelay
            .switchMap { components ->
                profiles
                    .getProfile(id)
                    .map { it.groups }
                    .map { groups ->
                        components.filter {
                            // Components without groups, or marked for unknown participants when the profile has no groups, are shown to everyone
                            val unrestricted = it.groups.isEmpty()
                                               || groups.isEmpty() && it.groups.contains(PARTICIPANT_GROUP_ID_UNKNOWN)

                            // For example, a component with groups [3] passes for profile groups
                            // [1, 3]. One with groups [-1] passes only when the profile has no
                            // groups, and one with no groups always passes.
                            unrestricted || groups.any { groupId -> it.groups.contains(groupId) }
                        }
                    }
            }
    }

    /**
     * clear disposes the pending updates and loads but leaves the container usable for later
     * subscriptions. The relays keep their last values.
     */
    fun close() {
        Logger.log(LOG_TAG, "Close event [id = $eventId]")

        disposables.clear()

        componentsRelay.value?.forEach { it.detach() }
    }

    override fun observeSettings(): Observable<EventSettings> {
        return settingsRelay
    }

    /**
     * When settings are missing (FileNotFoundException or NullPointerException), this downloads
     * content, resolves the locale again and reloads. It builds a new EventData with
     * updateRequired false, because an update has just run. Any other error, or a failed reload,
     * fails open2.
     */
    private fun loadSettings(data: EventData): Single<EventData> {
        return settingsSource.loadSettings(id, data.locale)
            .doOnError { Logger.log(LOG_TAG, "Unable to read event settings [id = $id, locale = ${data.locale}]: ${it.message}") }
            .map { data.copy(settings = it) }
            .onErrorResumeNext {
                when (it) {
                    is FileNotFoundException, is NullPointerException -> {
                        Logger.log(LOG_TAG, "Updating event content since event settings are not available [id = $id, locale = ${data.locale}]")

                        updater.update(eventId, data.locale)
                            .andThen(getAndUpdateContentLocale())
                            .flatMap { contentLocale ->
                                settingsSource.loadSettings(id, contentLocale)
                                    .map { EventData(contentLocale, false, it) }
                            }
                    }

                    else                      -> Single.error(it)
                }
            }
    }

    /**
     * A failed read becomes an empty EventStrings, so missing strings never fail opening.
     */
    private fun loadStrings(data: EventData): Single<EventData> {
        return stringsSource.getStrings(eventId, data.locale)
            .doOnError { Logger.log(LOG_TAG, "Unable to read event strings [id = $id, locale = ${data.locale}]: ${it.message}") }
            .onErrorReturnItem(EventStrings())
            .map { data.copy(strings = it) }
    }

    override fun observeStrings(): Observable<EventStrings> {
        return stringsRelay
    }

    /**
     * Strings are loaded after settings because the settings fallback may replace the locale in
     * the data. Components are built from the settings. Nothing is published unless every step
     * succeeds.
     */
    fun open2(updateRequired: Boolean): Completable {
        return getAndUpdateContentLocale()
            .doOnSuccess { Logger.log(LOG_TAG, "Opening event [id = $eventId, locale = $it, updateRequired = $updateRequired]") }
            .map { EventData(locale = it, updateRequired = updateRequired) }
            .flatMap { loadSettings(it) }
            .flatMap { loadStrings(it) }
            .map { attachComponents(it) }
            .doOnSuccess { updateSettings(it.settings) }
            .doOnSuccess { updateStrings(it.strings) }
            .doOnSuccess { updateComponents(it.components) }
            .doOnSuccess {
                // The update's completion calls refreshEvent, which runs open2(false).
                if (it.updateRequired) {
                    Logger.log(LOG_TAG, "Update event content by open request [id = $eventId, locale = ${it.locale}]")

                    updateEvent2(it.locale)
                }
            }
            .ignoreElement()
    }

    /**
     * Entries that the factory maps to null are dropped, and missing settings give an empty list.
     * These instances are attached to the context only in updateComponents.
     */
    private fun attachComponents(data: EventData): EventData {
        val components = data
            .settings
            ?.components
            ?.mapNotNull { componentFactory.create(eventId, it) }
            ?: emptyList()

        return data.copy(components = components)
    }

    /**
     * Null settings, or settings equal to the current value, are skipped so observers see no
     * duplicate emission. The comparison uses the value at check time, not at post time.
     */
    private fun updateSettings(settings: EventSettings?) {
        if (settings != null && settings != settingsRelay.value) {
            mainHandler.post {
                settingsRelay.accept(settings)
            }
        }
    }

    private fun updateStrings(strings: EventStrings?) {
        if (strings != null && strings != stringsRelay.value) {
            mainHandler.post {
                stringsRelay.accept(strings)
            }
        }
    }

    /**
     * Diffs by equals. Components equal to current ones keep the existing, already attached
     * instance. For example, current [A, B] and new [B', C], with B' equal to B, detaches A,
     * attaches C and publishes [B, C]. Attaching and detaching run on the calling thread, and only
     * the relay emission is posted.
     */
    private fun updateComponents(components: List<EventComponent<*>>?) {
        val currentComponents = componentsRelay.value?.toList() ?: emptyList()
        val newComponents = components ?: emptyList()

        if (currentComponents != newComponents) {
            val deletedComponents = currentComponents.minus(newComponents)
            val addedComponents = newComponents.minus(currentComponents)

            val resultComponents = ArrayList<EventComponent<*>>()

            // Keep the already attached instances of components that are still present
            newComponents.forEach {
                val index = currentComponents.indexOf(it)
                if (index >= 0) {
                    resultComponents.add(currentComponents[index])
                } else {
                    resultComponents.add(it)
                }
            }

            deletedComponents.forEach {
                it.detach()
            }

            addedComponents.forEach {
                it.attach(context)
            }

            mainHandler.post {
                componentsRelay.accept(resultComponents)
            }
        }
    }

    /**
     * Reloads after the update whether it completes or fails, so a failed download still
     * republishes local content. The subscription is held in disposables, so close cancels it.
     */
    private fun updateEvent2(locale: String) {
        Logger.log(LOG_TAG, "Updating event [id = $eventId, locale = $locale]")

        disposables.add(updater.update(eventId, locale)
            .doOnComplete { refreshEvent() }
            .doOnError { refreshEvent() }
            .subscribe({}, {}))
    }

    /**
     * EVENT_UPDATE_INTERVAL is in seconds because the timer uses TimeUnit.SECONDS.
     * PARTICIPANT_GROUP_ID_UNKNOWN marks components meant for profiles without groups.
     */
    companion object {
        private const val LOG_TAG = "Event"
        private const val EVENT_ID_INVALID = -1L
        private const val EVENT_UPDATE_INTERVAL = 300L
        private const val LAST_LOCALE_KEY = "last_locale"
        private const val PARTICIPANT_GROUP_ID_UNKNOWN = -1L
    }
}
