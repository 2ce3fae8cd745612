/*
 * Registers the schedule feature's dependencies with Koin, each as a single instance. The tag,
 * sessions and advertisement stores take SQLDelight query objects or the CoreDatabase itself, with
 * the remaining arguments resolved by type. Each screen's view factory interface is bound to its
 * default implementation.
 */
package com.allenex.syrefen.schedule

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.schedule.data.DefaultScheduleStore
import com.allenex.syrefen.schedule.data.DefaultSessionsRepository
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.pager.PagerViewFactory
import com.allenex.syrefen.schedule.pager.SessionsPagerViewFactory
import com.allenex.syrefen.schedule.ui.filters.TagsSelection
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.schedule.ui.details.SessionDetails
import com.allenex.syrefen.schedule.ui.search.ScheduleSearch
import com.allenex.syrefen.schedule.data.DefaultTagsRepository
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.ScheduleTags
import org.koin.dsl.module

val scheduleModule = module {
    // The first get() is resolved by the type of DefaultTagsRepository's first constructor
    // parameter.
    single<ScheduleTags> { DefaultTagsRepository(get(), get<CoreDatabase>().tagQueries(), get<CoreDatabase>().tagSelectedQueries()) }
    // There is one get() per constructor parameter, and each type must be registered in some Koin
    // module, or resolution fails when the repository is first requested.
    single<SessionsRepository> { DefaultSessionsRepository(get(), get(), get(), get(), get(), get()) }
    single<PagerViewFactory> { SessionsPagerViewFactory() }
    single<ScheduleSearch.ViewFactory> { ScheduleSearch.DefaultViewFactory() }
    single<TagsSelection.ViewFactory> { TagsSelection.DefaultViewFactory() }
    single<Sessions.ViewFactory> { Sessions.DefaultViewFactory() }
    single<SessionDetails.ViewFactory> { SessionDetails.DefaultViewFactory() }
    single<ScheduleStore> {
        DefaultScheduleStore(
            get<CoreDatabase>().advertisementQueries(),
            get<CoreDatabase>().advertisementGroupQueries(),
            get<CoreDatabase>().advertisementLocationQueries()
        )
    }
}
