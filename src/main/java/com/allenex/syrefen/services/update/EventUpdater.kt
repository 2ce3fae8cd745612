/*
 * Runs event content updates keyed by event id and locale, and shares one run among concurrent
 * callers of the same key. Each update first asks EventContentUpdater.checkUpdate for update
 * requests. For each request it reads the data through OperationsReader, downloads the event
 * assets, and only then writes the data to the local repositories with EventDataWriter. Callers
 * with the same key get the same cached Completable from a shared map guarded by the instance
 * lock. The entry is removed once that shared run ends, so a later call starts a fresh update.
 */
package com.allenex.syrefen.services.update

import android.content.Context
import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.maps.data.LocationsData
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileFieldDao
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.update.assets.EventAssetsLoader
import com.allenex.syrefen.services.update.reader.OperationsReader
import com.allenex.syrefen.services.update.tasks.EventDataWriter
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds its pipeline stages once from the injected dependencies and keeps only those helpers plus
 * the locale and analytics references as fields.
 */
class EventUpdater(
    context: Context,
    api: ApiFacade,
    sqlDelight: CoreDatabase,
    downloader: ImageDownloader,
    appLocales: AppLocales,
    analytics: Analytics,
    events: EventInfo,
    settings: EventSettingsRepository,
    strings: EventStringsRepository,
    contentInfo: ContentInfo,
    eventTokens: EventRepository,
    authService: AuthService,
    tokens: CredentialsRepository,
    profileSettings: ProfileFieldDao,
    profiles: ProfileRepository,
    meetings: MeetingRepository,
    attendees: AttendeesDao,
    tags: ScheduleTags,
    sessions: SessionsRepository,
    advertisements: ScheduleStore,
    maps: MapRepository,
    locations: LocationsData
) : EventUpdateService {

    /**
     * Holds one shared in-flight update per event and locale; an entry lives from its creation
     * until the shared chain terminates, after which the key maps to nothing again.
     */
    private val requests = ConcurrentHashMap<UpdateKey, Completable>()
    private val appLocales = appLocales
    private val analytics = analytics
    /**
     * First stage of every update: checkUpdate produces the UpdateRequest values that the reader
     * then fetches.
     */
    private val dataRequestFactory = EventContentUpdater(contentInfo, events, settings, api.eventsApi)
    private val dataReader = OperationsReader(api, tokens, eventTokens, profiles, contentInfo, attendees)
    private val assetDownloader = EventAssetsLoader(context, downloader)
    private val contentUpdater = EventDataWriter(
        sqlDelight,
        authService,
        tokens,
        attendees,
        sessions,
        advertisements,
        locations,
        tags,
        meetings,
        maps,
        settings,
        strings,
        contentInfo,
        profiles,
        profileSettings
    )

    /**
     * Gets a cached or new update of the event content for the current app locale.
     *
     * @param eventId Event identifier.
     *
     * @return A cached or new update.
     */
    override fun update(eventId: Long): Completable = update(eventId, appLocales.current().code)

    /**
     * Two calls with the same event id and locale code, made while the first update is still
     * running, return the same Completable, so the network, asset and write work runs once.
     */
    override fun update(eventId: Long, appLocale: String): Completable {
        val key = UpdateKey(eventId, appLocale)

        // The same lock guards the removal in doFinally, so a finishing update cannot drop its
        // entry between the lookup and the insertion here.
        synchronized(this) {
            var request = requests[key]

            if (request == null) {
                // andThen turns the Completable into a one-item Observable so cache can replay its
                // outcome; everything before cache runs once on first subscription, while the
                // logging and analytics after it run for each subscriber.
                request = buildUpdate(key)
                    .doOnSubscribe { Logger.info("Event", "Subscribed to event content") }
                    .andThen(Observable.just(key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(Consumer<Throwable> { Logger.error("Event", "Unable to update event content", it) })
                    // Remove the update request after the shared update (not one subscriber) finishes
                    .doFinally(Action { synchronized(this) { requests.remove(key) } })
                    .cache()
                    .flatMapCompletable { Completable.complete() }
                    .doOnComplete(Action { Logger.info("Event", "Event content updated") })
                    .doOnComplete(Action { analytics.trackEventUpdate() })

                val prevRequest = requests.putIfAbsent(key, request)

                // Another thread may add another operation just a moment before
                if (prevRequest != null) {
                    request = prevRequest
                }
            }

            // Nothing starts until something subscribes, since cache subscribes upstream only on
            // first subscription.
            return request
        }
    }

    /**
     * Creates a new update that reads the event data and writes it to the local repositories.
     *
     * @param key Key identifying the event update.
     *
     * @return A new update.
     */
    private fun buildUpdate(key: UpdateKey) =
        dataRequestFactory
            .checkUpdate(key)
            .flatMapCompletable { request: UpdateRequest ->
                // The data should be downloaded before starting the rest of the operations
                dataReader
                    .read(request)
                    .flatMapCompletable { data -> assetDownloader.loadEventAssets(data).andThen(contentUpdater.write(data))}
            }
}
