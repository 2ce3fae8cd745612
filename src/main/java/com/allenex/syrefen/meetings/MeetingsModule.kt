package com.allenex.syrefen.meetings

import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val meetingsModule = module {
    single { MeetingsDatabase.create(androidContext(), getProperty("meetings.db.name")) }
    single { MeetingRepository(get<MeetingsDatabase>().getMeetingDao()) }
}
