/*
 * Reads an event's schedule from SQLDelight as reactive lists and stores downloaded sessions and
 * their relations. Each read starts from a locale-and-groups pair, combining the current content
 * locale with the viewer's participant groups. SessionsLoader, given this repository, turns that
 * pair into SessionsData, whose session function maps query rows into Session objects with their
 * per-session lists attached. switchMap drops the old query whenever the locale, groups or tag
 * selection change. The write methods wrap single deletes, or batch inserts in one transaction, in
 * Completables that run on subscription.
 */
package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.ScheduleLocationRow
import com.allenex.syrefen.db.sqldelight.ScheduleSpeakerRow
import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionAttachment
import com.allenex.syrefen.db.sqldelight.SessionGroup
import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionSpeaker
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.db.sqldelight.SessionTag
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.data.model.Session
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.db.sqldelight.AdvertisementOnTapAction
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.squareup.sqldelight.runtime.rx.mapToOne
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Date

/**
 * Sessions repository. A profile sees the sessions of its participant groups; a profile without
 * groups, or no profile, sees those of the unknown participants' group (-1).
 */
internal class DefaultSessionsRepository(
    private val database: CoreDatabase,
    private val contentInfo: ContentInfo,
    private val credentials: CredentialsRepository,
    private val profiles: ProfileRepository,
    private val tags: ScheduleTags,
    private val attendees: AttendeesDao) : SessionsRepository {

    /**
     * Holds the context a session query needs: the locale, the groups, and the locations, tags and
     * speakers keyed by session id.
     */
    class SessionsData(
        val locale: String,
        val groups: List<Long>,
        val locations: Map<Long, List<ScheduleLocationRow>>,
        val tags: Map<Long, List<ScheduleTagRow>>,
        val speakers: Map<Long, List<ScheduleSpeakerRow>>) {

        /**
         * Serves as the row mapper passed to the session queries. A session missing from a map
         * gets an empty list; for example, session 7 with no speaker rows gets speakers = [].
         */
        fun session(id: Long, eventId: Long, title: String, start: Date, end: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) =
            Session(id, eventId, title, start, end, icon, style, isFavorite, locations[id].orEmpty(), tags[id].orEmpty(), speakers[id].orEmpty())
    }

    private val schedule = database.scheduleQueries()

    /**
     * Groups rows by sessionId, so a session held in two locations gets a two-row list. Sessions
     * with no location are absent from the map.
     */
    fun loadLocations(eventId: Long, locale: String, groups: List<Long>): Observable<Map<Long, List<ScheduleLocationRow>>> =
        schedule.scheduleLocation(groups, eventId, locale).asObservable().mapToList().map { rows -> rows.groupBy { it.sessionId } }

    /**
     * Grouped by sessionId the same way as loadLocations.
     */
    fun loadTags(eventId: Long, locale: String, groups: List<Long>): Observable<Map<Long, List<ScheduleTagRow>>> =
        schedule.scheduleTag(groups, eventId, locale, -1).asObservable().mapToList().map { rows -> rows.groupBy { it.sessionId } }

    fun loadSpeakers(eventId: Long, locale: String, groups: List<Long>): Observable<Map<Long, List<ScheduleSpeakerRow>>> =
        schedule.scheduleSpeaker(groups, eventId, locale).asObservable().mapToList().map { rows -> rows.groupBy { it.sessionId } }

    /**
     * Starts with the stored credentials' profile id, or -1 when none are stored, then follows
     * later credential changes, skipping repeats. For -1 no profile is requested and the list is
     * empty; for any other id, switchMap follows that profile's groups and drops the previous
     * profile's stream. Empty lists become [UNKNOWN_GROUP]. For example, signing in as a profile
     * in groups [2, 3] after being signed out emits [-1] and then [2, 3]. The last
     * distinctUntilChanged stops a groupless profile from re-emitting [-1] after a signed-out
     * state.
     */
    private fun groups(eventId: Long): Observable<List<Long>> =
        credentials.getCurrentCredentials(eventId).map { it.profileId }.toSingle(-1L).toObservable()
            .concatWith(credentials.observeCredentials(eventId).map { it.profileId })
            .distinctUntilChanged()
            .switchMap { if (it == -1L) Observable.just(emptyList()) else profiles.getProfile(eventId).map { profile -> profile.groups } }
            .map { it.ifEmpty { listOf(UNKNOWN_GROUP) } }
            .distinctUntilChanged()

    /**
     * Emits once both the locale and the groups have emitted, and again on every change to either.
     */
    private fun localeAndGroups(eventId: Long): Observable<Pair<String, List<Long>>> =
        Observable.combineLatest(contentInfo.currentLocale(eventId), groups(eventId), BiFunction { locale: String, groups: List<Long> -> locale to groups })

    /**
     * switchMap drops the SessionsData built for a previous pair as soon as a new pair arrives.
     */
    private fun sessionsData(eventId: Long): Observable<SessionsData> =
        localeAndGroups(eventId).switchMap(SessionsLoader(this, eventId))

    /**
     * While tags are selected, only sessions with one of them are listed, along with events and
     * fillers.
     */
    override fun sessions(eventId: Long, deviceId: String): Observable<List<Session>> =
        Observable.combineLatest(sessionsData(eventId), tags.selectedTags(eventId), BiFunction { data: SessionsData, selected: List<Tag2> -> data to selected.map { it.serverId } })
            .switchMap { (data, tagIds) ->
                if (tagIds.isEmpty())
                    // With no tag selected, every session the groups may see is listed, with
                    // favorite state for this device.
                    schedule.scheduleSession(eventId, deviceId, FavoriteType.SESSION, data.groups, data.locale, data::session).asObservable().mapToList()
                else
                    forTags(eventId, deviceId, data, tagIds).asObservable().mapToList()
            }

    /**
     * The EVENT and FILLER styles are passed along with the tag ids, so the query can keep those
     * styles under a tag filter.
     */
    private fun forTags(eventId: Long, deviceId: String, data: SessionsData, tagIds: List<Long>) =
        schedule.scheduleSessionForTags(eventId, deviceId, FavoriteType.SESSION, data.groups, tagIds, SessionStyle.EVENT, SessionStyle.FILLER, data.locale, data::session)

    /** The sessions [query] lists for the current locale and groups, again on each change. */
    private fun listed(eventId: Long, query: (SessionsData) -> Query<Session>): Observable<List<Session>> =
        sessionsData(eventId).switchMap { query(it).asObservable().mapToList() }

    /**
     * A single tag reuses the tag-filter query, so events and fillers are kept here as well.
     */
    override fun sessionsForTag(eventId: Long, deviceId: String, tagId: Long) =
        listed(eventId) { forTags(eventId, deviceId, it, listOf(tagId)) }

    override fun sessionsForLocation(eventId: Long, deviceId: String, locationId: Long) =
        listed(eventId) { schedule.scheduleSessionForLocation(eventId, deviceId, FavoriteType.SESSION, it.groups, locationId, it.locale, it::session) }

    /** An advertisement links to its site only when tapping it opens the site. */
    override fun advertisements(eventId: Long): Observable<List<SessionItem.Advertisement>> =
        localeAndGroups(eventId).switchMap { (locale, groups) ->
            schedule.scheduleAdvertisement(groups, eventId, locale) { _, _, title, start, _, _, _, _, _, site, _, _, onTap, _ ->
                SessionItem.Advertisement(site.takeIf { onTap == AdvertisementOnTapAction.OPEN_SITE }, title, start)
            }.asObservable().mapToList()
        }

    /** Sessions whose title, tag or location's name holds [query], or a speaker's name starts with one of its words. */
    override fun searchSessions(eventId: Long, deviceId: String, query: String): Observable<List<Session>> =
        sessionsData(eventId).switchMap { data ->
            Observable.combineLatest(
                database.locationQueries().search(eventId, data.locale, query) { _, id, _, _, _, _, _, _, _ -> id }.asObservable().mapToList(),
                attendees.getAttendeeIds(eventId, query.split(' ')),
                BiFunction { locations: List<Long>, speakers: List<Long> ->
                    schedule.scheduleSessionForQuery(eventId, deviceId, FavoriteType.SESSION, data.groups, data.locale, query, locations, speakers, data::session)
                }).switchMap { it.asObservable().mapToList() }
        }

    /**
     * Every SessionStyle value is passed to the query, so no style is left out of the favorites.
     * LATEST backpressure keeps only the newest list when the subscriber lags.
     */
    override fun sessionRecords(eventId: Long, deviceId: String) =
        listed(eventId) { schedule.favoriteScheduleSession(it.groups, deviceId, eventId, FavoriteType.SESSION, it.locale, SessionStyle.values().toList(), it::session) }
            .toFlowable(BackpressureStrategy.LATEST)

    /**
     * Counts with the same locale and groups as the lists. LATEST backpressure keeps only the
     * newest count when the subscriber lags.
     */
    override fun locationCount(eventId: Long) =
        localeAndGroups(eventId).switchMap { (locale, groups) ->
            schedule.scheduleLocationCount(groups, eventId, locale).asObservable().mapToOne()
        }.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Depends only on the locale, not on the groups, and mapToOne expects exactly one row for the
     * session.
     */
    override fun getSession(sessionId: Long, eventId: Long): Observable<SessionHeaderResult> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            database.sessionDetailsQueries().sessionDetailsHeader(sessionId, eventId, locale).asObservable().mapToOne()
        }

    /**
     * Reads once, using the first locale only. A missing row makes executeAsOneOrNull return null,
     * which Maybe.fromCallable turns into an empty Maybe.
     */
    override fun getStyle(eventId: Long, sessionId: Long): Maybe<SessionStyle> =
        contentInfo.currentLocale(eventId).firstElement().flatMap { locale ->
            Maybe.fromCallable { database.sessionDetailsQueries().sessionStyle(sessionId, eventId, locale).executeAsOneOrNull() }
        }

    /**
     * Deletes by event and locale, sparing the ids in sessionsToKeep.
     */
    override fun deleteSessionsExcept(sessionsToKeep: Collection<Long>, eventId: Long, locale: String) =
        Completable.fromAction { database.sessionQueries().deleteAllExcept(eventId, locale, sessionsToKeep) }

    /**
     * All sessions go into one transaction of the session queries, so a failure leaves none of
     * them inserted.
     */
    override fun insertSessions(sessions: Collection<Session2>) =
        Completable.fromAction { database.sessionQueries().transaction { sessions.forEach(database.sessionQueries()::insert) } }

    override fun deleteAttachmentsForEvent(eventId: Long) =
        Completable.fromAction { database.sessionAttachmentQueries().deleteAll(eventId) }

    /**
     * This and the other relation inserts run in a database-wide transaction, while insertSessions
     * uses the session queries' own.
     */
    override fun insertAttachments(attachments: List<SessionAttachment>) =
        Completable.fromAction { database.transaction { attachments.forEach(database.sessionAttachmentQueries()::insert) } }

    override fun deleteTracksForEvent(eventId: Long) =
        Completable.fromAction { database.sessionGroupQueries().deleteAll(eventId) }

    override fun insertTracks(tracks: List<SessionGroup>) =
        Completable.fromAction { database.transaction { tracks.forEach(database.sessionGroupQueries()::insert) } }

    override fun deleteTagRelationsForEvent(eventId: Long) =
        Completable.fromAction { database.sessionTagQueries().deleteAll(eventId) }

    override fun insertTagRelations(relations: List<SessionTag>) =
        Completable.fromAction { database.transaction { relations.forEach(database.sessionTagQueries()::insert) } }

    override fun deleteOrphanTagRelations(eventId: Long, locale: String) =
        Completable.fromAction { database.sessionTagQueries().deleteOrphans(eventId, locale) }

    override fun deleteLocationRelationsForEvent(eventId: Long) =
        Completable.fromAction { database.sessionLocationQueries().deleteAll(eventId) }

    override fun insertLocationRelations(relations: List<SessionLocation>) =
        Completable.fromAction { database.transaction { relations.forEach(database.sessionLocationQueries()::insert) } }

    override fun deleteSpeakersForEvent(eventId: Long) =
        Completable.fromAction { database.sessionSpeakerQueries().deleteAll(eventId) }

    override fun insertSpeakers(relations: List<SessionSpeaker>) =
        Completable.fromAction { database.transaction { relations.forEach(database.sessionSpeakerQueries()::insert) } }

    companion object {
        private const val UNKNOWN_GROUP = -1L
    }
}
