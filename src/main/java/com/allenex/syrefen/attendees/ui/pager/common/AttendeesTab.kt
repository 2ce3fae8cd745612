package com.allenex.syrefen.attendees.ui.pager.common

import android.content.Context
import android.view.View
import android.widget.SectionIndexer
import androidx.paging.PagedList
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.AttendeesMeetingsInteractor
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.profile.data.ProfileRepository
import com.google.android.material.tabs.TabLayout
import com.syrefen.device.DeviceIdProvider
import com.syrefen.pager.PagerTab
import com.syrefen.pager.bindTabView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A tab of the attendees pager: a paged list of the event's attendees (or speakers), marked with
 * the status of the signed-in profile's meeting with each, and a favourite star on each row.
 *
 * @param eventId The event ID.
 */
abstract class AttendeesTab(
    protected val eventId: Long,
    protected val componentId: String,
    protected val role: AttendeeRole,
    private val router: AttendeesTabRouter,
    protected val meetingsPresenter: MeetingsPresenter
) : PagerTab, KoinComponent {

    protected val attendees: AttendeesDao by inject()
    private val profiles: ProfileRepository by inject()
    private val meetings: AttendeesMeetingsInteractor by inject()
    private val favorites: FavoritesInteractor by inject()
    private val deviceIdSource: DeviceIdProvider by inject()

    protected val deviceId: String get() = deviceIdSource.id

    /** The tab's rows, given the meeting statuses to mark them with. */
    protected abstract fun page(statuses: List<AttendeeField>): Observable<PagedList<AttendeeItem>>

    /** The index letters of the list; none by default. */
    protected open fun index(): Observable<SectionIndexer> = Observable.never()

    /** Signed out (profile -1) there are no meetings, so no marks. */
    fun items(): Observable<PagedList<AttendeeItem>> =
        profiles.getProfileId(eventId)
            .subscribeOn(Schedulers.io())
            .switchMap { profileId -> meetings.getFields(profileId).toObservable() }
            .switchMap { page(it) }

    override fun createView(context: Context): View =
        AttendeesListView(context, items(), index(), router::openAttendee) { item, isFavorite ->
            favorites.setFavorite(item.eventId, item.attendeeId, isFavorite, FavoriteType.ATTENDEE)
                .subscribe({}, { Logger.error("Attendees", "Unable to save the favourite", it) })
        }

    override fun createView(context: Context, tab: TabLayout.Tab): View = bindTabView(context, tab)

    /**
     * Tabs of the same class for the same event and role are the same tab, so a rebuilt list of
     * tabs keeps its views.
     */
    override fun equals(other: Any?) = this === other ||
            other is AttendeesTab && other.javaClass == javaClass && other.eventId == eventId && other.role == role

    override fun hashCode() = 31 * (31 * javaClass.hashCode() + eventId.hashCode()) + role.hashCode()
}
