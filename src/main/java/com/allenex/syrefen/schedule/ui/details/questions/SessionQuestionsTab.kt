/*
 * Builds the questions tab of the session details screen, both its header and its content view.
 * The header pairs a PagerTabPresenter, fed by a title source and a badge source, with a
 * PagerTabView that becomes the tab's custom view. The content is a SessionQuestionsView whose
 * presenter receives a model for the event and session, the router, and an auth navigator made for
 * the given behaviour. The event and session ids pass unchanged into the model and badge, while
 * the title gets only the event id.
 */
package com.allenex.syrefen.schedule.ui.details.questions

import android.content.Context
import android.view.View
import com.syrefen.pager.PagerTabPresenter
import com.syrefen.pager.PagerTabView
import com.google.android.material.tabs.TabLayout
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.ui.details.SessionDetailsTab
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Questions tab content.
 *
 * @param eventId An event ID.
 * @param sessionId A session ID.
 * @param router A router.
 * @param authBehavior A component's behavior on auth.
 */
internal class SessionQuestionsTab(
    private val eventId: Long,
    private val sessionId: Long,
    private val router: AttendeeClickListener,
    private val authBehavior: NavigatorBehaviour
) : SessionDetailsTab(SessionDetailsTab.Type.QUESTIONS), KoinComponent {

    /**
     * Resolved lazily through Koin on first access, which here is only when the content view is
     * built.
     */
    private val authFactory by inject<AuthNavigatorFactory>()

    override fun createView(context: Context, tab: TabLayout.Tab): View {
        val presenter = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
        presenter.bindTab(tab)

        val tabView = PagerTabView(context)
        tabView.setPresenter(presenter)
        tab.setCustomView(tabView)
        tab.setIcon(R.drawable.icon_question_24)

        return tabView
    }

    override fun createTitle(context: Context) = SessionQuestionsTabTitle(context, eventId)

    override fun tabPresenterOptions(context: Context) = SessionQuestionsTabBadge(eventId, sessionId)

    /**
     * Each call makes a new view, presenter, model and auth navigator, so separate views share
     * only the injected factory and constructor values.
     */
    override fun createView(context: Context): SessionQuestionsView {
        val view = SessionQuestionsView(context)
        view.setPresenter(
            SessionQuestionsPresenter(
                SessionQuestionsModel(eventId, sessionId),
                router,
                authFactory.create(authBehavior)
            )
        )

        return view
    }
}
