/*
 * Provides the schedule search screen: a text field above a list of matching sessions. createView
 * pushes each edited text into a relay that starts with an empty string. results() trims each
 * query, drops repeats and switches to a fresh repository search for each new query. The list view
 * shows the resulting item rows. Row taps pass through an adapter to the ScheduleSearchRouter that
 * the caller supplies along with the event ID.
 */
package com.allenex.syrefen.schedule.ui.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.ui.common.data.LocationMode
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.common.data.SessionItems
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.list.SessionsListRow
import com.allenex.syrefen.schedule.ui.list.SessionsListView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.syrefen.device.DeviceIdProvider
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Navigation out of the schedule search.
 */
interface ScheduleSearchRouter {
    /**
     * Receives the session item of the tapped row.
     */
    fun onSessionSelected(session: SessionItem.Session)

    fun onAdvertisementSelected(advertisement: SessionItem.Advertisement)

    fun close()
}

/**
 * The schedule search: a query field and the sessions whose title, tag, location or speaker the query names.
 */
object ScheduleSearch {

    /**
     * Creates the search screen's view for one event. DefaultViewFactory is the implementation
     * shown.
     */
    interface ViewFactory {
        fun createView(context: Context, eventId: Long, router: ScheduleSearchRouter): View
    }

    /**
     * Both dependencies are injected lazily through Koin when results() first runs.
     */
    internal class DefaultViewFactory : ViewFactory, KoinComponent {
        private val sessions: SessionsRepository by inject()
        private val deviceId: DeviceIdProvider by inject()

        /** No rows until something is typed. */
        fun results(eventId: Long, queries: Observable<String>): Observable<List<SessionsListRow>> =
            queries.map { it.trim() }.distinctUntilChanged().switchMap { query ->
                if (query.isEmpty()) Observable.just(emptyList())
                else sessions.searchSessions(eventId, deviceId.id, query).map { found ->
                    SessionItems.create(found, LocationMode.SINGLE, 0) { it.visibility == TagVisibility.VISIBLE_IN_SCHEDULE }
                        .map { SessionsListRow.Item(it) }
                }
            }

        override fun createView(context: Context, eventId: Long, router: ScheduleSearchRouter): View {
            // Starting the relay with an empty query makes results() emit an empty row list before
            // anything is typed.
            val queries = BehaviorRelay.createDefault("")
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(EditText(context).apply {
                    setHint(R.string.schedule_search)
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                        // Every edit sends the whole text. For example, " ab " followed by "ab"
                        // trims to the same query, so the second triggers no new search. switchMap
                        // discards an older search's results as soon as a newer query arrives, and
                        // clearing the field shows no rows at once.
                        override fun afterTextChanged(s: Editable?) = queries.accept(s?.toString().orEmpty())
                    })
                })
                // Adapts the list's router to the search router by forwarding the session and
                // advertisement taps.
                addView(SessionsListView(context, results(eventId, queries), object : SessionsListRouter {
                    override fun showSession(session: SessionItem.Session) = router.onSessionSelected(session)
                    override fun showAdvertisement(advertisement: SessionItem.Advertisement) = router.onAdvertisementSelected(advertisement)
                }), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }
    }
}
