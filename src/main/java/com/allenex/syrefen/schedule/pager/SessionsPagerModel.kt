/*
 * Supplies the schedule pager's tabs: a sessions page wired to both routers, then a favorites page
 * wired to the sessions router, emitted together as one list.
 */
package com.allenex.syrefen.schedule.pager

import com.syrefen.pager.PagerModel
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.pager.favorites.FavoritesPage
import com.allenex.syrefen.schedule.ui.pager.sessions.SessionsPage
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class SessionsPagerModel(
	eventId: Long,
	componentId: String,
	private val sessionsRouter: SessionsListRouter,
	private val filterRouter: FilterRouter
) : PagerModel(eventId, componentId) {

	/**
	 * Each read of this property builds a new flow and new page objects; the flow emits the list
	 * once and completes.
	 */
	override val pages: Flow<List<PagerTab>>
		get() = flowOf(listOf(
			SessionsPage(eventId, componentId, sessionsRouter, filterRouter),
			FavoritesPage(eventId, sessionsRouter)
		))
}
