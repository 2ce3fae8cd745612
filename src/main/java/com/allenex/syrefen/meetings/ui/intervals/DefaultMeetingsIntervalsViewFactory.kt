/*
 * Builds the free-hours settings view for one event by joining a new view, presenter and model
 * into one chain.
 */
package com.allenex.syrefen.meetings.ui.intervals

import android.content.Context
import android.view.View

class DefaultMeetingsIntervalsViewFactory : MeetingsIntervals.ViewFactory {

    override fun create(context: Context, eventId: Long): View =
        MeetingsIntervalsView(context).apply { setPresenter(MeetingsIntervalsPresenter(MeetingsIntervalsModel(eventId))) }
}
