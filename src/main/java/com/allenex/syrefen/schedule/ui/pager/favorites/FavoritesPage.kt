/*
 * Builds the favorites tab of the schedule pager: a list view fed by the event's favorite
 * sessions, each wrapped as a plain item row with no day headers, under a fixed localized title,
 * with row taps handed to the given sessions router.
 */
package com.allenex.syrefen.schedule.ui.pager.favorites

import android.content.Context
import android.view.View
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.pager.PagerTabFactory
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.list.SessionsListRow
import com.allenex.syrefen.schedule.ui.list.SessionsListView
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab

/**
 * The schedule's favorites page: the sessions this device has favorited.
 *
 * @param eventId The event ID.
 */
internal class FavoritesPage(
    private val eventId: Long,
    private val sessionsRouter: SessionsListRouter
) : PagerTabFactory() {

    /**
     * Each call creates a new FavoriteSessionsModel, so each created view gets its own stream, and
     * each emission becomes a new list of item rows.
     */
    override fun createView(context: Context): View =
        SessionsListView(context, FavoriteSessionsModel(eventId).favoriteSessions().map { data -> data.items.map { SessionsListRow.Item(it) } }, sessionsRouter)

    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(context.getString(R.string.schedule_favorites))
}
