package com.allenex.syrefen.schedule

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.schedule.data.DefaultScheduleStore
import com.allenex.syrefen.schedule.data.DefaultTagsRepository
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.ScheduleTags
import org.koin.dsl.module

val scheduleModule = module {
    single<ScheduleTags> { DefaultTagsRepository(get(), get<CoreDatabase>().tagQueries(), get<CoreDatabase>().tagSelectedQueries()) }
    single<ScheduleStore> {
        DefaultScheduleStore(
            get<CoreDatabase>().advertisementQueries(),
            get<CoreDatabase>().advertisementGroupQueries(),
            get<CoreDatabase>().advertisementLocationQueries()
        )
    }
}
