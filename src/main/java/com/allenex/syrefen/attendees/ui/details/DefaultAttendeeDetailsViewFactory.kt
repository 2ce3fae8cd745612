/*
 * Builds an attendee's details screen as a pager whose tab list is a flow. Speakers get only the
 * info tab. Attendees get info and meeting, plus chat while the event's settings have chats on.
 * chatsEnabled merges the locale and settings streams into one on/off flow. The local shown
 * carries the last emitted tab list to selectWhenShown, which moves to the requested tab after the
 * pager has picked its first one.
 */
package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.View
import com.allenex.syrefen.api.content.entities.isChatsEnabled
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.chat.AttendeeChatTab
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoTab
import com.allenex.syrefen.attendees.ui.details.info.IntentAttendeeInfoRouter
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingRouter
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingTab
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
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
import kotlinx.coroutines.flow.Flow as Stream
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The attendee's details as a pager of their tabs: the info tab, and for attendees the meeting
 * tab and, while the event's chats are on, the chat tab.
 */
class DefaultAttendeeDetailsViewFactory : AttendeeDetailsScreen.ViewFactory, KoinComponent {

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
        // Starts with info alone, so a lookup made before the first emission still finds INFO at
        // index 0.
        var shown = listOf<AttendeeDetailsTab>(info)
        val tabs = when (role) {
            AttendeeRole.ATTENDEE -> {
                // The meeting and chat tabs are built once and reused on every emission, so
                // turning chats on or off only adds or drops the same chat tab instance.
                val meeting = AttendeeMeetingTab(
                    eventId, attendeeId, AuthSourceRouter(context, eventId, AuthSource.MEETINGS), ChatRouter(context, name), MeetingsPresenter()
                )
                val chat = AttendeeChatTab(eventId, attendeeId, name)
                // With chats on the list is [info, meeting, chat]. With chats off, takeIf returns
                // null and listOfNotNull drops it, leaving [info, meeting].
                chatsEnabled(eventId).map { chats -> listOfNotNull(info, meeting, chat.takeIf { chats }) }
            }
            else -> flowOf(shown)
        }
        val model = object : PagerModel(eventId, "") {
            // onEach updates shown before the pager receives each list, so the index lookup sees
            // the tabs that are being shown.
            override val pages: Stream<List<PagerTab>> = tabs.onEach { shown = it }
        }

        return PagerView<Presenter<*>>(context).apply {
            presenter = PagerPresenter(context, model, DetailsRouter(context))
            // With no activeTab, the pager stays on its first tab. A type absent from shown gives
            // -1 and is ignored.
            activeTab?.let { type -> selectWhenShown { shown.indexOfFirst { it.type == type } } }
        }
    }

    /**
     * flatMapLatest switches to the settings of each new locale and drops the previous stream.
     * distinctUntilChanged keeps repeated settings updates from rebuilding the same tab list.
     */
    private fun chatsEnabled(eventId: Long): Stream<Boolean> =
        get<EventLocaleRepository>().observeLocale(eventId)
            .flatMapLatest { get<EventSettingsRepository>().observeSettings(eventId, it) }
            .map { it.components.isChatsEnabled }
            .distinctUntilChanged()

    /**
     * The pager selects its first tab when it fills the tab strip; right after that the tab at
     * [index] is selected instead, once.
     */
    private fun View.selectWhenShown(index: () -> Int) {
        val strip = findViewById<TabLayout>(R.id.pager_view_tabs)
        strip.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The listener removes itself on its first call, so later tab changes by the user
                // are not overridden.
                strip.removeOnTabSelectedListener(this)
                // post runs the selection after the current one finishes. Index 0 is skipped
                // because the first tab is already selected, and an index past the end finds no
                // tab, so nothing is selected.
                strip.post { index().takeIf { it > 0 }?.let { strip.getTabAt(it)?.select() } }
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
