package com.allenex.syrefen.meetings.ui.intervals

import android.content.Context
import android.view.View

/**
 * The settings of the days and hours the profile is free for meetings
 * (MeetingsApi.getAllDayIntervals / sendDaysIntervals).
 */
interface MeetingsIntervals {

    interface ViewFactory {
        fun create(context: Context, eventId: Long): View
    }
}
