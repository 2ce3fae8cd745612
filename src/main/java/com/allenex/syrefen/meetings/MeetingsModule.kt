/*
 * Koin definitions for meetings: a MeetingsDatabase created with the app context, a
 * MeetingRepository over that database's DAO, and single list and interval view factories.
 */
package com.allenex.syrefen.meetings

import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.meetings.ui.intervals.DefaultMeetingsIntervalsViewFactory
import com.allenex.syrefen.meetings.ui.intervals.MeetingsIntervals
import com.allenex.syrefen.meetings.ui.list.DefaultMeetingsViewFactory
import com.allenex.syrefen.meetings.ui.list.Meetings
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val meetingsModule = module {
    // The database name is read from the Koin property meetings.db.name, so that property must be
    // set before the database is first injected.
    single { MeetingsDatabase.create(androidContext(), getProperty("meetings.db.name")) }
    single { MeetingRepository(get<MeetingsDatabase>().getMeetingDao()) }
    single<Meetings.ViewFactory> { DefaultMeetingsViewFactory() }
    single<MeetingsIntervals.ViewFactory> { DefaultMeetingsIntervalsViewFactory() }
}
