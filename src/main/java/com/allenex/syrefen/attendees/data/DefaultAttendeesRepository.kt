/*
 * Reads and writes attendee, speaker and attendee field data through SQLDelight queries, and
 * implements AttendeesDao. Most reads first take the event's current locale from contentInfo and
 * switchMap into a live query, so a locale change drops the old query and starts a new one. The
 * paged lists hand a limit/offset page query and a matching count query to QueryDataSourceFactory,
 * which becomes an Observable of PagedList using the shared pagedListConfig. observeAttendee uses
 * coroutine Flows instead, and combines four live queries into one AttendeeDetails. Writes run
 * inside one transaction each, and the top-level mappers turn database rows into model objects.
 */
package com.allenex.syrefen.attendees.data

import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.db.sqldelight.AttendeeDetailsQueries
import com.allenex.syrefen.db.sqldelight.AttendeeQueries
import com.allenex.syrefen.db.sqldelight.AttendeeTextValue
import com.allenex.syrefen.db.sqldelight.AttendeeTextValueQueries
import com.allenex.syrefen.db.sqldelight.AttendeeHeaderRow
import com.allenex.syrefen.db.sqldelight.FavoriteQueries
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.db.sqldelight.chunkedForSqlite
import com.allenex.syrefen.db.sqldelight.executeAsFirstOrNull
import com.allenex.syrefen.db.sqldelight.joinKeys
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.profile.data.ProfileRepository
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import com.squareup.sqldelight.runtime.coroutines.mapToOne
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.squareup.sqldelight.runtime.rx.mapToOne
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import java.util.Date
import androidx.paging.PagedList
import androidx.paging.toObservable

/**
 * Serves both RxJava callers (Maybe, Single, Observable, Completable) and coroutine callers (Flow)
 * over the same query objects, so a change to a query's parameters affects both styles.
 */
class DefaultAttendeesRepository(
    private val contentInfo: ContentInfo,
    private val locales: EventLocaleRepository,
    private val preferences: EventPreferences,
    private val profiles: ProfileRepository,
    private val favorites: FavoriteQueries,
    private val attendeeQueries: AttendeeQueries,
    private val attendeeTextValueQueries: AttendeeTextValueQueries,
    private val attendeeDetailsQueries: AttendeeDetailsQueries
) : AttendeesDao {
    
    /**
     * Pages hold 50 rows, the first load asks for 50, at most 150 loaded items are kept, and
     * loading starts when the list is within 2 items of a loaded edge. With placeholders enabled,
     * positions that are not yet loaded appear as nulls. PagedList requires maxSize to be at least
     * pageSize plus twice the prefetch distance (50 + 4 = 54 here), or build() throws.
     */
    private val pagedListConfig = PagedList.Config.Builder()
        .setPageSize(PAGE_SIZE)
        .setInitialLoadSizeHint(PAGE_SIZE)
        .setMaxSize(PAGE_SIZE * 3)
        .setPrefetchDistance(2)
        .setEnablePlaceholders(true)
        .build()
    
    /**
     * The key is built per locale, so locale "en" reads "attendees.en.updateDate". A missing value
     * falls back to 0, which gives Date(0), the epoch. This must use the same key format as
     * setUpdateDate.
     */
    override fun getUpdateDate(eventId: Long, locale: String): Date {
        val date = preferences.getLong(
            eventId,
            "attendees.%s.updateDate".format(locale),
            0
        )
        
        return Date(date)
    }
    
    /**
     * The query runs only on subscribe, and only for the locale passed in. A null result from
     * executeAsOneOrNull makes the Maybe complete empty. SQLDelight's executeAsOneOrNull throws if
     * more than one row matches, and that reaches the subscriber as an error.
     */
    override fun findAttendee(id: Long, locale: String): Maybe<Attendee2> =
        Maybe.fromCallable {
            attendeeQueries.findAttendee(
                id,
                locale,
                attendeeMapper
            ).executeAsOneOrNull()
        }
    
    /**
     * Only the first locale emitted is used, so later locale changes have no effect. If the locale
     * stream completes without emitting, firstOrError fails with NoSuchElementException. eventId
     * is used only to resolve that locale; the lookup itself uses attendeeId and locale.
     */
    override fun findAttendeeInMeeting(
        eventId: Long,
        attendeeId: Long
    ): Maybe<Attendee2> =
        contentInfo.currentLocale(eventId)
            .firstOrError()
            .flatMapMaybe { locale ->
                Maybe.fromCallable {
                    attendeeQueries.findAttendee(
                        attendeeId,
                        locale,
                        attendeeMapper
                    ).executeAsOneOrNull()
                }
            }
    
    /**
     * A live query rather than a one-shot read: it emits again whenever the queried tables change,
     * and it restarts on each locale change. mapToOne expects a row to exist for the attendee and
     * locale.
     */
    override fun findFirstAttendee(eventId: Long, attendeeId: Long): Observable<Attendee2> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.findAttendee(
                attendeeId,
                locale,
                attendeeMapper
            ).asObservable().mapToOne()
        }
    
    /**
     * Each key becomes its first character as a string, so "Smith" gives "S". A null or empty key
     * gives "". The list is re-emitted as an array on every table change.
     */
    override fun getAttendeesIndexLetters(eventId: Long): Observable<Array<String>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.attendeesIndexAlphabet(eventId, locale) { key -> key?.firstOrNull()?.toString() ?: "" }
                .asObservable().mapToList()
                .map { it.toTypedArray() }
        }
    
    /**
     * Stores the date as epoch milliseconds under the same per-locale key that getUpdateDate
     * reads.
     */
    override fun setUpdateDate(eventId: Long, locale: String, date: Date) {
        preferences.setLong(
            eventId,
            "attendees.%s.updateDate".format(locale),
            date.time
        )
    }
    
    /**
     * Emits the header row type generated by the query, and re-queries when its tables change or
     * the locale changes.
     */
    override fun getAttendeeRow(eventId: Long, attendeeId: Long): Observable<AttendeeHeaderRow> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeDetailsQueries.attendeeHeader(attendeeId, locale).asObservable().mapToOne()
        }
    
    /**
     * Locale and profile group ids are paired, and flatMapLatest cancels the inner combine
     * whenever either changes. The inner combine emits only after each of its four flows has
     * emitted once. After that, any flow's new value produces a new AttendeeDetails.
     * distinctUntilChanged on each flow stops re-emitted identical results from triggering a
     * rebuild. Row mapping runs on Dispatchers.IO.
     */
    override fun observeAttendee(
        eventId: Long,
        attendeeId: Long,
        deviceId: String
    ): Flow<AttendeeDetails> =
        locales.observeLocale(eventId)
            .combine(profiles.observeGroupIds(eventId)) { locale, groups ->
                locale to groups
            }
            .flatMapLatest { (locale, groups) ->
                combine(
                    attendeeDetailsQueries.attendeeSession(
                        groups,
                        attendeeId,
                        locale,
                        eventId
                    ) { sessionId, title, startDate ->
                        val serverId = attendeeDetailsQueries
                            .attendeeSessionLocations(eventId, locale, groups, sessionId).executeAsOneOrNull()
                        
                        // These lookups run inside the row mapper, once for each session row,
                        // after the location lookup above. A list of N sessions therefore issues
                        // 2N extra queries each time the session query re-runs. Tags are limited
                        // to those visible in the schedule.
                        val tags = attendeeDetailsQueries
                            .attendeeSessionTag(
                                groups,
                                eventId,
                                locale,
                                sessionId,
                                -1,
                                TagVisibility.VISIBLE_IN_SCHEDULE
                            )
                            .executeAsList()
                        
                        // serverId is null when the location query returns no row, because it uses
                        // executeAsOneOrNull.
                        AttendeeDetails.Session2(
                            sessionId,
                            title,
                            startDate,
                            serverId,
                            tags
                        )
                    }
                        .asFlow()
                        .mapToList(Dispatchers.IO)
                        .distinctUntilChanged(),
                    attendeeQueries.findAttendee(attendeeId, locale, attendeeMapper)
                        .asFlow()
                        .mapToOne(Dispatchers.IO)
                        .distinctUntilChanged(),
                    attendeeTextValueQueries.textValues(
                        attendeeId,
                        locale,
                        attendeeTextValueMapper
                    ).asFlow().mapToList(Dispatchers.IO).distinctUntilChanged(),
                    favorites.favoriteExists(
                        eventId,
                        false,
                        deviceId,
                        attendeeId,
                        FavoriteType.ATTENDEE
                    ).asFlow().mapToOne(Dispatchers.IO).distinctUntilChanged()
                ) { sessions, attendee, textValues, isInFavorites ->
                    AttendeeDetails(attendee, textValues, isInFavorites, sessions)
                }
            }
    
    /**
     * Builds a new data source factory for each locale. The page lambda is called with the limit
     * and offset of each page, and the count query is built with the same event, locale, device
     * and favorite type so the count matches the pages. The meeting statuses are bound into the
     * row mapper once per factory.
     */
    override fun pageFavoriteAttendees(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.favoriteAttendees(
                        eventId,
                        locale,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countFavoriteAttendees(eventId, locale, deviceId, FavoriteType.ATTENDEE),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Looks up by id alone, with no locale filter, and uses executeAsFirstOrNull where
     * findAttendee uses executeAsOneOrNull. Like findAttendee, it completes empty when nothing is
     * found.
     */
    override fun getAttendee(id: Long): Maybe<Attendee2> =
        Maybe.fromCallable {
            attendeeQueries.findAttendeeById(
                id,
                attendeeMapper
            ).executeAsFirstOrNull()
        }
    
    /**
     * The count query takes only event and locale. The page query also receives deviceId and the
     * favorite type, which the row mapper's isFavorite column is filled from, and these do not
     * change how many rows exist.
     */
    override fun pageAllAttendees(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.attendees(
                        eventId,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        locale,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countAttendees(eventId, locale),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Like pageFavoriteAttendees but limited to the SPEAKER role, in both the page and the count
     * query.
     */
    override fun pageFavoriteSpeakers(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.favoriteSpeakers(
                        eventId,
                        locale,
                        AttendeeRole.SPEAKER,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countFavoriteSpeakers(
                    eventId,
                    locale,
                    AttendeeRole.SPEAKER,
                    deviceId,
                    FavoriteType.ATTENDEE
                ),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Lists every speaker of the event in the current locale. The count query is filtered by the
     * same event, locale and role as the pages.
     */
    override fun pageAllSpeakers(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.speakers(
                        eventId,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        locale,
                        AttendeeRole.SPEAKER,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countSpeakers(eventId, locale, AttendeeRole.SPEAKER),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Uses the same first-character mapping as the attendee index: null or empty keys become "".
     */
    override fun getSpeakersIndexRows(eventId: Long): Observable<Array<String>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.speakersIndexData(
                eventId,
                locale,
                AttendeeRole.SPEAKER
            ) { key ->
                key?.firstOrNull()?.toString() ?: ""
            }.asObservable().mapToList().map { it.toTypedArray() }
        }
    
    /**
     * Each chunk returned by chunkedForSqlite is deleted with one call, and all chunks share one
     * transaction. An exception in any chunk therefore rolls back every deletion, and the
     * Completable errors.
     */
    override fun deleteAttendees(uuids: List<String>): Completable {
        return Completable.fromAction {
            attendeeQueries.transaction {
                uuids.chunkedForSqlite().forEach {
                    attendeeQueries.delete(it)
                }
            }
        }
    }
    
    /**
     * One insert per value inside a single transaction. An empty list commits nothing, and any
     * failing insert rolls back the whole batch.
     */
    override fun insertFieldValues(textValues: List<AttendeeTextValue>): Completable {
        return Completable.fromAction {
            attendeeTextValueQueries.transaction {
                textValues.forEach {
                    attendeeTextValueQueries.insert(it)
                }
            }
        }
    }
    
    /**
     * Same key mapping as getAttendeesIndexLetters, but over the attendeesIndexData query.
     */
    override fun getAttendeesIndexRows(eventId: Long): Observable<Array<String>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.attendeesIndexData(eventId, locale) { key ->
                key?.firstOrNull()?.toString() ?: ""
            }.asObservable().mapToList().map { it.toTypedArray() }
        }
    
    /**
     * The ids are bound as a list parameter together with event and locale. The result list
     * re-emits when the tables change.
     */
    override fun getAttendeesByIds(eventId: Long, ids: List<Long>): Observable<List<Attendee2>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.getAttendeesByIds(
                eventId,
                locale,
                ids,
                attendeeMapper
            ).asObservable().mapToList()
        }
    
    /**
     * The tokens are joined with joinKeys for both the page query and the count query, so the
     * reported size matches what the pages return. joinKeys runs again on every page load.
     */
    override fun pageAttendeesFiltered(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.searchAttendees(
                        eventId,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        tokens.joinKeys(),
                        locale,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countSearchAttendees(eventId, tokens.joinKeys(), locale),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * The parameter is the database Attendee2 type, named in full because the model class in this
     * package is also called Attendee2. All rows go in one transaction.
     */
    override fun insertAttendees(attendees: List<com.allenex.syrefen.db.sqldelight.Attendee2>): Completable =
        Completable.fromAction {
            attendeeQueries.transaction {
                attendees.forEach {
                    attendeeQueries.insert(it)
                }
            }
        }
    
    /**
     * The query runs synchronously inside map, on whatever thread emits the locale. Only the first
     * locale is used, and first(emptyList()) yields an empty list if the locale stream completes
     * without emitting.
     */
    override fun getAttendeeFields(eventId: Long, attendeeId: Long): Single<List<AttendeeTextField>> =
        contentInfo.currentLocale(eventId)
            .map { locale ->
                attendeeTextValueQueries.textValues(
                    attendeeId,
                    locale,
                    attendeeTextValueMapper
                ).executeAsList()
            }
            .first(emptyList())
    
    /**
     * Field values are deleted chunk by chunk, for the given locale only, all within one
     * transaction.
     */
    override fun deleteFieldValues(attendeeIds: List<Long>, locale: String): Completable {
        return Completable.fromAction {
            attendeeQueries.transaction {
                attendeeIds.chunkedForSqlite().forEach {
                    attendeeTextValueQueries.deleteAll(it, locale)
                }
            }
        }
    }
    
    /**
     * Speaker version of the index letters: the same first-character mapping, filtered to the
     * SPEAKER role.
     */
    override fun getSpeakersIndexLetters(eventId: Long): Observable<Array<String>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.speakersIndexAlphabet(
                eventId,
                locale,
                AttendeeRole.SPEAKER
            ) { key ->
                key?.firstOrNull()?.toString() ?: ""
            }.asObservable().mapToList().map { it.toTypedArray() }
        }
    
    /**
     * Searches attendees by tokens and leaves out the row whose id is profileAttendeeId. The count
     * query gets the same exclusion, so the list size stays consistent with the pages.
     */
    override fun pageAttendeesByRole(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        profileAttendeeId: Long,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.searchAttendeesExceptCurrentProfile(
                        eventId,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        tokens.joinKeys(),
                        locale,
                        profileAttendeeId,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countSearchAttendeesExceptCurrentProfile(
                    eventId,
                    tokens.joinKeys(),
                    locale,
                    profileAttendeeId
                ),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Token search limited to the SPEAKER role. The page query and the count query get the same
     * joined tokens, locale and role.
     */
    override fun pageSpeakersMatching(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            QueryDataSourceFactory(
                { limit, offset ->
                    attendeeQueries.searchSpeakers(
                        eventId,
                        deviceId,
                        FavoriteType.ATTENDEE,
                        tokens.joinKeys(),
                        locale,
                        AttendeeRole.SPEAKER,
                        limit,
                        offset,
                        attendeeItemMapper(attendeeMeetingStatuses)
                    )
                },
                attendeeQueries.countSearchSpeakers(
                    eventId,
                    tokens.joinKeys(),
                    locale,
                    AttendeeRole.SPEAKER
                ),
                attendeeQueries
            ).toObservable(pagedListConfig)
        }
    
    /**
     * Emits the matching ids as a live list. The tokens are matched against the four column names
     * listed, with the event, locale and SPEAKER role.
     */
    override fun getAttendeeIds(eventId: Long, tokens: Collection<String>): Observable<List<Long>> =
        contentInfo.currentLocale(eventId).switchMap { locale ->
            attendeeQueries.getMatching(
                eventId,
                listOf(
                    "firstName",
                    "lastName",
                    "company",
                    "position"
                ),
                tokens.joinKeys(),
                locale,
                AttendeeRole.SPEAKER
            ).asObservable().mapToList()
        }
    
    /**
     * PAGE_SIZE sets the page size, the initial load hint and, tripled, the max size in
     * pagedListConfig.
     */
    private companion object {
        private const val PAGE_SIZE = 50
    }
}

/**
 * Converts the database role enum to the model role enum. The when expression covers both
 * constants with no else branch, so adding a constant to the database enum becomes a compile error
 * here until it is mapped.
 */
private fun toAttendeeRole(role: com.allenex.syrefen.db.sqldelight.AttendeeRole): com.allenex.syrefen.attendees.data.AttendeeRole = when (role) {
    com.allenex.syrefen.db.sqldelight.AttendeeRole.SPEAKER -> com.allenex.syrefen.attendees.data.AttendeeRole.SPEAKER
    com.allenex.syrefen.db.sqldelight.AttendeeRole.ATTENDEE -> com.allenex.syrefen.attendees.data.AttendeeRole.ATTENDEE
}

// The role id column is not part of the model and is ignored.
val attendeeMapper: (
        uuid: String,
        attendeeId: Long,
        eventId: Long,
        locale: String,
        firstName: String?,
        lastName: String?,
        company: String?,
        position: String?,
        image: String?,
        originalImage: String?,
        thumbnail: String?,
        roleId: Long,
        role: com.allenex.syrefen.db.sqldelight.AttendeeRole,
        authorized: Boolean,
        refused: Boolean
) -> Attendee2 = { uuid,
                   attendeeId,
                   eventId,
                   locale,
                   firstName,
                   lastName,
                   company,
                   position,
                   image,
                   originalImage,
                   thumbnail,
                   _,
                   role,
                   authorized,
                   refused ->
    Attendee2(uuid = uuid,
            attendeeId = attendeeId,
            eventId = eventId,
            locale = locale,
            firstName = firstName,
            lastName = lastName,
            company = company,
            position = position,
            image = image,
            originalImage = originalImage,
            thumbnail = thumbnail,
            role = toAttendeeRole(role),
            authorized = authorized,
            refused = refused)
}

/**
 * Maps field id, type and value by position, so the order must match the columns of the textValues
 * query.
 */
val attendeeTextValueMapper: (fieldId: String,
                              type: String,
                              value: String) -> AttendeeTextField = { fieldId, type, value ->
    AttendeeTextField(fieldId, type, value)
}

/**
 * Returns a new row mapper that holds the given meeting statuses. For each row, find scans the
 * list linearly and attaches the first status whose attendeeId matches, or null if none does. A
 * 50-row page against 200 statuses can take up to 10,000 comparisons.
 */
fun attendeeItemMapper(meetingStatuses: List<AttendeeField>): (
        eventId: Long,
        attendeeId: Long,
        firstName: String?,
        lastName: String?,
        company: String?,
        position: String?,
        photo: String?,
        role: com.allenex.syrefen.db.sqldelight.AttendeeRole,
        isAuthorized: Boolean,
        isFavorite: Boolean
) -> AttendeeItem = { eventId,
                      attendeeId,
                      firstName,
                      lastName,
                      company,
                      position,
                      photo,
                      role,
                      isAuthorized,
                      isFavorite ->
    AttendeeItem(eventId = eventId,
            attendeeId = attendeeId,
            firstName = firstName,
            lastName = lastName,
            company = company,
            position = position,
            photo = photo,
            role = toAttendeeRole(role),
            isAuthorized = isAuthorized,
            isFavorite = isFavorite,
            meetingStatus = meetingStatuses.find { it.attendeeId == attendeeId })
}
