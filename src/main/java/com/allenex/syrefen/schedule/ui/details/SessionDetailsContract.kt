package com.allenex.syrefen.schedule.ui.details

import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import io.reactivex.Observable

/**
 * What the session details screen asks of its model.
 */
internal interface SessionDetailsContract {

    fun observeSessionDetails(): Observable<SessionDetailsState>

    fun trackTab(type: SessionDetailsTab.Type, title: String)

    /**
     * The session's header and its tabs in the order polls, info, questions; a tab the session
     * does not have is null.
     */
    data class SessionDetailsState(val session: SessionHeaderResult, val tabs: List<SessionDetailsTab?>)
}
