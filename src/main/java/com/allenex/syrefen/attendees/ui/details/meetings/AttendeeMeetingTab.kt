/*
 * Defines the meeting tab of the attendee details pager. It builds the tab header, which has a
 * constant title, a meeting icon and a meeting-count badge. It also builds the content view, which
 * joins an AttendeeMeetingModel, an AttendeeMeetingPresenter and an AttendeeMeetingOptionsModel
 * into one AttendeeMeetingView. Dependencies that are not passed to the constructor are resolved
 * from Koin through get().
 */
package com.allenex.syrefen.attendees.ui.details.meetings

import android.content.Context
import android.view.View
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabPresenter
import com.syrefen.pager.PagerTabView
import com.google.android.material.tabs.TabLayout
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.get

class AttendeeMeetingTab(
    private val eventId: Long,
    private val attendeeId: Long,
    private val authBehaviour: NavigatorBehaviour,
    private val router: AttendeeMeetingRouter,
    private val meetingsPresenter: MeetingsPresenter
) : AttendeeDetailsTab(AttendeeDetailsTab.Type.MEETING), KoinComponent {

    override fun createTabView(context: Context, tab: TabLayout.Tab): View {
        // The header presenter takes its title and badge from createTitle and createBadge, so the
        // header shows the Badge built below. The presenter is bound to the tab before the view
        // becomes the tab's custom view.
        val presenter = PagerTabPresenter(createTitle(context), createBadge(context))
        presenter.bindTab(tab)
        return PagerTabView(context).apply {
            setPresenter(presenter)
            tab.customView = this
            tab.setIcon(R.drawable.icon_meeting_24)
        }
    }

    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(
        context.getString(R.string.attendee_tab_meeting)
    )

    /**
     * The profile and meeting repositories are resolved from Koin when this is called, not when
     * the badge value is read.
     */
    override fun createBadge(context: Context): PagerTab.BadgeSource =
        Badge(eventId, attendeeId, profiles = get(), meetings = get())

    override fun createContentView(context: Context): View {
        val model = AttendeeMeetingModel(
            context = context,
            eventId = eventId,
            attendeeId = attendeeId
        )

        // The auth navigator is created from the factory for each content view, using the
        // behaviour this tab was given.
        val presenter = AttendeeMeetingPresenter(
            eventId = eventId,
            attendeeId = attendeeId,
            meetings = model,
            router = router,
            authNavigator = get<AuthNavigatorFactory>().create(authBehaviour)
        )

        val optionsModel = AttendeeMeetingOptionsModel(
            eventId = eventId
        )

        return AttendeeMeetingView(context).apply {
            this.presenter = presenter
            // The qualified this@AttendeeMeetingTab is needed because a bare name inside apply
            // would refer to the view's own meetingsPresenter property.
            this.meetingsPresenter = this@AttendeeMeetingTab.meetingsPresenter
            this.optionsModel = optionsModel
        }
    }

    private class Badge(
        private val eventId: Long,
        private val attendeeId: Long,
        profiles: ProfileRepository,
        meetings: MeetingRepository
    ) : PagerTab.BadgeSource {
        private val profiles = profiles
        private val meetings = meetings

        /**
         * flatMapLatest drops the meeting-count stream for the previous profile id when a
         * new one arrives, so the badge follows only the latest. The count is shown as decimal
         * text, e.g. 3 becomes "3".
         */
        override fun value(): Flow<String> = profiles.observeProfileId(eventId)
            .flatMapLatest { meetings.observeMeetingCount(it, attendeeId) }
            .map { it.toString() }
    }
}
