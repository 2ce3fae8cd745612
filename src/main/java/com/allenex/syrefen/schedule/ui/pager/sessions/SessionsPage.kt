/*
 * Builds the sessions tab of the schedule pager. rows() joins three repository streams (the
 * sessions for this device, the event's location count and its advertisements) into one flat list
 * of day headers and item rows. createView stacks a filter button above a list view fed by that
 * list. The button asks the filter router to open the tag screen, and tapped rows go to the
 * sessions router.
 */
package com.allenex.syrefen.schedule.ui.pager.sessions

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.pager.PagerTabFactory
import com.allenex.syrefen.schedule.ui.common.data.LocationMode
import com.allenex.syrefen.schedule.ui.common.data.SessionItems
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.common.data.truncateToDay
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.list.SessionsListRow
import com.allenex.syrefen.schedule.ui.list.SessionsListView
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import com.syrefen.device.DeviceIdProvider
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab
import io.reactivex.Observable
import io.reactivex.functions.Function3
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The schedule's sessions page: the event's sessions by day, with the tag filter button above.
 *
 * @param eventId The event ID.
 */
internal class SessionsPage(
    private val eventId: Long,
    private val componentId: String,
    private val sessionsRouter: SessionsListRouter,
    private val filterRouter: FilterRouter
) : PagerTabFactory(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so rows() needs a SessionsRepository in the Koin
     * graph by the time it runs.
     */
    private val sessions: SessionsRepository by inject()
    /**
     * Its id is read once per rows() call and passed with the event ID to the sessions query.
     */
    private val deviceId: DeviceIdProvider by inject()

    /** Day headers, each followed by the day's sessions and advertisements in time order. */
    fun rows(): Observable<List<SessionsListRow>> = Observable.combineLatest(
        sessions.sessions(eventId, deviceId.id),
        sessions.locationCount(eventId).toObservable(),
        sessions.advertisements(eventId),
        Function3 { records, locationCount: Long, advertisements: List<SessionItem.Advertisement> ->
            (SessionItems.create(records, LocationMode.SINGLE, locationCount) { it.visibility == TagVisibility.VISIBLE_IN_SCHEDULE } + advertisements)
                .sortedBy { it.startTime }
                .groupBy { it.startTime.truncateToDay() }
                .flatMap { (day, items) -> listOf<SessionsListRow>(SessionsListRow.Day(day)) + items.map { SessionsListRow.Item(it) } }
        })

    /**
     * A vertical layout with the filter button first and the list below it.
     */
    override fun createView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(Button(context).apply {
            setText(R.string.schedule_filter)
            // Each click only calls the router; this view neither waits for nor reads a result.
            setOnClickListener { filterRouter.openTags() }
        })
        // The zero height with weight 1 lets the list fill whatever height the button leaves.
        // Because rows() uses combineLatest, the list shows nothing until all three sources have
        // emitted. For example, sessions at 10:00 and 14:00 on one day and an advertisement at
        // 12:00 on the next day sort and group into Day, Item, Item, Day, Item.
        addView(SessionsListView(context, rows(), sessionsRouter),
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /**
     * The title comes from a string resource and never changes.
     */
    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(context.getString(R.string.schedule_sessions))
}
