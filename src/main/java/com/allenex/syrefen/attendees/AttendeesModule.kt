/*
 * Koin bindings of the attendees feature: the repository, the meetings interactor, and the
 * factories of the pager, search and details views. Each is declared as single, so Koin builds it
 * once and shares it.
 */
package com.allenex.syrefen.attendees

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.AttendeesMeetingsInteractor
import com.allenex.syrefen.attendees.data.DefaultAttendeesRepository
import com.allenex.syrefen.attendees.pager.AttendeesPagerFactory
import com.allenex.syrefen.attendees.pager.DefaultAttendeesPagerFactory
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.attendees.ui.search.DefaultAttendeesSearchViewFactory
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsScreen
import com.allenex.syrefen.attendees.ui.details.DefaultAttendeeDetailsViewFactory
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.ui.sessions.SessionKey
import org.koin.dsl.module

val attendeesModule = module {
    single<AttendeesDao> {
        // Koin resolves the first four arguments by their parameter types. The last four are query
        // objects taken from the one CoreDatabase instance, so all of them work on the same
        // database.
        DefaultAttendeesRepository(
            get(),
            get(),
            get(),
            get(),
            get<CoreDatabase>().favoriteQueries(),
            get<CoreDatabase>().attendeeQueries(),
            get<CoreDatabase>().attendeeTextValueQueries(),
            get<CoreDatabase>().attendeeDetailsQueries()
        )
    }

    single { AttendeesMeetingsInteractor(get()) }

    single<AttendeesPagerFactory> { DefaultAttendeesPagerFactory() }

    single<AttendeesSearch.ViewFactory> { DefaultAttendeesSearchViewFactory() }

    single<AttendeeDetailsScreen.ViewFactory> { DefaultAttendeeDetailsViewFactory() }

    // SessionKey is named only here, so the details screen builds session keys through this
    // interface alone.
    single<AttendeeDetailsScreen.SessionKeys> {
        object : AttendeeDetailsScreen.SessionKeys {
            override fun create(eventId: Long, sessionId: Long, title: String): Any = SessionKey(eventId, sessionId, title)
        }
    }
}
