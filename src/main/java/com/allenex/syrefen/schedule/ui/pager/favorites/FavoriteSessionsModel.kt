/*
 * Supplies one event's favorites screen with its theme, a sorted list of session items and
 * favorite toggling. The theme follows the current locale stream and reloads event settings for
 * each locale emitted. The session list joins this device's session records with the event's
 * location count, builds items keeping only schedule-visible tags, then sorts them. Toggling goes
 * through the favorites interactor, and analytics are logged only once that succeeds.
 */
package com.allenex.syrefen.schedule.ui.pager.favorites

import com.syrefen.device.DeviceIdProvider
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.theme
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.data.model.Session
import com.allenex.syrefen.schedule.ui.common.data.LocationMode
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.common.data.SessionItems
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The eventId scopes every repository call. The dependencies are resolved lazily through Koin on
 * first use.
 */
class FavoriteSessionsModel(private val eventId: Long) : FavoriteSessionsSource, KoinComponent {

    private val deviceId: DeviceIdProvider by inject()
    private val locales: ContentInfo by inject()
    private val settings: EventSettingsRepository by inject()
    private val sessions: SessionsRepository by inject()
    private val favorites: FavoritesInteractor by inject()
    private val analytics: Analytics by inject()

    /**
     * Each locale emission starts a fresh settings load, so a locale change yields a new theme.
     */
    override fun theme(): Observable<Theme> = locales.currentLocale(eventId)
        .flatMapSingle { settings.loadSettings(eventId, it) }
        .map { it.theme }

    /**
     * combineLatest emits nothing until both sources have emitted once. After that, it rebuilds
     * the whole item list whenever either source changes.
     */
    override fun favoriteSessions(): Observable<FavoriteSessionsData> = Observable.combineLatest(
        sessions.sessionRecords(eventId, deviceId.id).toObservable(),
        sessions.locationCount(eventId).toObservable(),
        BiFunction<List<Session>, Long, List<SessionItem>> { sessionRecords, locationCount ->
            // Only tags meant for the schedule are shown on the items
            SessionItems.create(sessionRecords, LocationMode.SINGLE, locationCount) {
                it.visibility == TagVisibility.VISIBLE_IN_SCHEDULE
            }
        })
        .map {
            // Title breaks ties in start time. For example, "Beta" and "Alpha" both at 10:00 come
            // out as Alpha, then Beta.
            it.sortedWith(compareBy(SessionItem::startTime, SessionItem::title))
        }
        .map { FavoriteSessionsData(it) }

    override fun setFavorite(session: SessionItem.Session, favorite: Boolean): Completable = favorites.setFavorite(eventId, session.id, favorite, FavoriteType.SESSION)
        .doOnComplete {
            // This runs only on completion, so a failed update logs nothing. The "fromFavorites"
            // label marks this screen as the source.
            if (favorite) {
                analytics.logFavorite(session.title, "fromFavorites")
            } else {
                analytics.logRemoveFavorite(session.title, "fromFavorites")
            }
        }
}
