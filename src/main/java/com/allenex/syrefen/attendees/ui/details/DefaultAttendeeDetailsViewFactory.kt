package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoTab
import com.allenex.syrefen.attendees.ui.details.info.IntentAttendeeInfoRouter
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.syrefen.pager.PagerModel
import com.syrefen.pager.PagerPresenter
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerView
import com.syrefen.pager.Presenter
import com.syrefen.pager.Router
import flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The attendee's details as a pager of their tabs (for now the info tab; the meeting and chat tabs
 * are not in the build yet, so [activeTab] has nothing else to select).
 */
class DefaultAttendeeDetailsViewFactory : AttendeeDetailsScreen.ViewFactory {

    override fun create(
        context: Context,
        eventId: Long,
        attendeeId: Long,
        name: String,
        role: AttendeeRole,
        activeTab: AttendeeDetailsTab.Type?,
        router: AttendeeDetailsScreen.Router
    ): View {
        val info = AttendeeInfoTab(eventId, attendeeId, name, role, IntentAttendeeInfoRouter(context, router::openSession))
        val model = object : PagerModel(eventId, "") {
            override val pages = flowOf(listOf<PagerTab>(info))
        }

        return PagerView<Presenter<*>>(context).apply {
            presenter = PagerPresenter(context, model, DetailsRouter(context))
        }
    }

    /**
     * Back leaves the attendee for the screen that opened them.
     */
    private class DetailsRouter(private val context: Context) : Router {
        override fun navigateToMenu() = NavigationService.from(context).openMenu()

        override fun back() {
            Flow.get(context).goBack()
        }
    }
}
