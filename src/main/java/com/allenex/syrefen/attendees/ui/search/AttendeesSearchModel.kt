/*
 * Turns a free-text query into a stream of attendee search results for one event, and also saves
 * favourites and sends analytics. The search splits the query into tokens. No tokens gives a
 * placeholder, and any tokens start a chain: the current profile id leads to that profile's
 * meeting fields. Those fields lead to a paged DAO query chosen by search type and role. The chain
 * ends by mapping the page to a not-found or attendees result. Dependencies are injected lazily
 * through Koin on first use.
 */
package com.allenex.syrefen.attendees.ui.search

import android.content.Context
import androidx.paging.PagedList
import com.syrefen.device.DeviceIdProvider
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.attendees.data.AttendeesMeetingsInteractor
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.profile.data.ProfileRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.koin.core.KoinComponent
import org.koin.core.inject

class AttendeesSearchModel(
        private val appContext: Context,
        private val eventId: Long,
        private val role: AttendeeRole,
        private val type: AttendeesSearch.Type
) : SearchModel, KoinComponent {

    private val deviceIdSource: DeviceIdProvider by inject()
    private val favorites: FavoritesInteractor by inject()
    private val attendees: AttendeesDao by inject()
    private val profiles: ProfileRepository by inject()
    private val attendeesMeetingsInteractor: AttendeesMeetingsInteractor by inject()
    private val analytics: Analytics by inject()

    override fun search(query: String): Observable<SearchResult> {
        val tokens = query.splitQuery()

        // A blank or all-space query also lands here, because splitQuery trims it to nothing.
        return if (tokens.isEmpty()) {
            val result = SearchResult.PlaceholderResult(appContext.getString(R.string.attendees_search_placeholder))
            // The placeholder stream never completes.
            Observable.just<SearchResult>(result)
                    .mergeWith(Observable.never())
        } else {
            // The switchMap drops the running search whenever a new profile id is emitted, so
            // results always belong to the latest profile.
            profiles.getProfileId(eventId)
                    .switchMap(ProfileSearchMapper(tokens))
        }
    }

    override fun setFavorite(item: AttendeeItem, isFavorite: Boolean): Completable =
            favorites.setFavorite(item.eventId, item.attendeeId, isFavorite, FavoriteType.ATTENDEE)

    override fun trackFavorite(item: AttendeeItem, isFavorite: Boolean) {
        val name = joinNames(item.firstName, item.lastName)
        val analyticsRole = role.getAnalyticsRole()

        // Both branches send the same source label, so adds and removals made from search can be
        // told apart from other screens.
        if (isFavorite) {
            analytics.trackAddToFavorites(analyticsRole, name, "fromSearch")
        } else {
            analytics.trackRemoveFromFavorites(analyticsRole, name, "fromSearch")
        }
    }

    override fun trackSearchOpened() {
        analytics.trackSearch(role.getAnalyticsRole())
    }

    /**
     * The id is read from the provider on each access rather than cached, and it goes into every
     * paging query.
     */
    private val deviceId: String get() = deviceIdSource.id

    private fun AttendeeRole.getAnalyticsRole(): Analytics.AttendeeRole = when (this) {
        AttendeeRole.ATTENDEE -> Analytics.AttendeeRole.ATTENDEE
        AttendeeRole.SPEAKER -> Analytics.AttendeeRole.SPEAKER
    }

    /**
     * Splits only on the space character, so tabs stay inside a token. Example: "  ann  lee "
     * trims to "ann  lee", splits to ["ann", "", "lee"], and the filter leaves ["ann", "lee"].
     */
    private fun String.splitQuery(): Collection<String> {
        val query = trim()

        return if (query.isNotEmpty()) {
            query
                    .split(' ')
                    .filter { t -> t.isNotEmpty() }
        } else {
            emptyList<String>()
        }
    }

    private inner class ProfileSearchMapper(private val tokens: Collection<String>)
        : Function<Long, Observable<SearchResult>> {

        override fun apply(currentProfileId: Long) =
                attendeesMeetingsInteractor.getFields(currentProfileId)
                        .toObservable()
                        .flatMap(AttendeeMeetingsMapper(currentProfileId))
                        .map(SearchResultMapper())

        private inner class AttendeeMeetingsMapper(private val profileId: Long)
            : Function<List<AttendeeField>, Observable<PagedList<AttendeeItem>>> {

            override fun apply(attendeeMeetings: List<AttendeeField>) =
                    if (type == AttendeesSearch.Type.CHAT_ATTENDEE || type == AttendeesSearch.Type.MEETING_ATTENDEE) {
                        attendees.pageAttendeesByRole(eventId, tokens, deviceId, profileId, attendeeMeetings)
                    } else {
                        when (role) {
                            AttendeeRole.ATTENDEE -> attendees.pageAttendeesFiltered(eventId, tokens, deviceId, attendeeMeetings)
                            AttendeeRole.SPEAKER -> attendees.pageSpeakersMatching(eventId, tokens, deviceId, attendeeMeetings)
                        }
                    }
        }

        private inner class SearchResultMapper : Function<PagedList<AttendeeItem>, SearchResult> {

            /**
             * An empty page becomes a not-found message; any other page is passed through whole as
             * the attendees result.
             */
            override fun apply(attendees: PagedList<AttendeeItem>): SearchResult = when {
                attendees.isEmpty() -> {
                    val result = appContext.getString(R.string.search_not_found)
                    SearchResult.NotFoundResult(result)
                }
                else -> SearchResult.AttendeesResult(attendees)
            }
        }
    }
}
