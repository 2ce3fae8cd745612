package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoTab
import com.allenex.syrefen.attendees.ui.details.info.IntentAttendeeInfoRouter
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingRouter
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingTab
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.ui.ChatKey
import com.allenex.syrefen.ui.registration.auth.AuthSourceRouter
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.PagerModel
import com.syrefen.pager.PagerPresenter
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerView
import com.syrefen.pager.Presenter
import com.syrefen.pager.Router
import flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The attendee's details as a pager of their tabs: the info tab, and for attendees the meeting
 * tab (the chat tab is not in the build yet).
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
        val tabs = when (role) {
            AttendeeRole.ATTENDEE -> listOf(info, AttendeeMeetingTab(
                eventId, attendeeId, AuthSourceRouter(context, eventId, AuthSource.MEETINGS), ChatRouter(context, name), MeetingsPresenter()
            ))
            else -> listOf(info)
        }
        val model = object : PagerModel(eventId, "") {
            override val pages = flowOf(tabs.toList<PagerTab>())
        }

        return PagerView<Presenter<*>>(context).apply {
            presenter = PagerPresenter(context, model, DetailsRouter(context))
            tabs.indexOfFirst { it.type == activeTab }.takeIf { it > 0 }?.let { selectWhenShown(it) }
        }
    }

    /**
     * The pager selects its first tab when it fills the tab strip; right after that [index] is
     * selected instead, once.
     */
    private fun View.selectWhenShown(index: Int) {
        val strip = findViewById<TabLayout>(R.id.pager_view_tabs)
        strip.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                strip.removeOnTabSelectedListener(this)
                strip.post { strip.getTabAt(index)?.select() }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * The meeting's chat opens in the chat screen with the attendee.
     */
    private class ChatRouter(private val context: Context, private val name: String) : AttendeeMeetingRouter {
        override fun openChat(eventId: Long, attendeeId: Long) {
            Flow.get(context).set(ChatKey(eventId, attendeeId, name))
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
