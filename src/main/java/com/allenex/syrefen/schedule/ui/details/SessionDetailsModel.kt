/*
 * Builds the session details screen state as a reactive stream and reports tab views to analytics.
 * The current locale picks an event settings stream. Each settings emission switches to a
 * combination of the session header and the polls count, which decides which tabs are built.
 * switchMap drops the older inner streams whenever the locale or the settings change, and
 * distinctUntilChanged keeps equal consecutive states from reaching the screen.
 */
package com.allenex.syrefen.schedule.ui.details

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.ui.details.info.InfoTab
import com.allenex.syrefen.schedule.ui.details.polls.PollsTab
import com.allenex.syrefen.schedule.ui.details.questions.SessionQuestionsTab

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.EnumSet

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Interaction between the presentation and business logic layers of the sessions details screen.
 */
internal class SessionDetailsModel(
    private val sessionId: Long,
    private val eventId: Long,
    private val routerFactory: RouterFactory,
    private val authBehaviourFactory: AuthBehaviourFactory
) : SessionDetailsContract, KoinComponent {

    /**
     * Koin resolves these lazily on first access, so Koin must be started before the stream is
     * observed or a tab is tracked.
     */
    private val settings: EventSettingsRepository by inject()
    private val locales: ContentInfo by inject()
    private val sessions: SessionsRepository by inject()
    private val polls: PollsRepository by inject()
    private val analytics: Analytics by inject()

    /**
     * Each new locale re-reads the settings, and combineLatest then pairs the latest session with
     * the latest polls count, so a fresh state follows an emission from either source.
     */
    override fun observeSessionDetails() =
        locales
            .currentLocale(eventId)
            .switchMap { settings.getSettingsStream(eventId, it) }
            .switchMap { settings ->
                Observable
                    .combineLatest(
                        sessions.getSession(sessionId, eventId),
                        polls.getPollsCount(sessionId, eventId),
                        BiFunction { session: SessionHeaderResult, pollsCount: Int ->
                            val pollsTab =
                                if (pollsCount > 0 && settings.isPollsEnabled())
                                    // Shown only with at least one poll and polls enabled for the
                                    // event; a missing polls setting counts as disabled.
                                    PollsTab(sessionId, eventId, routerFactory.pollNavigator())
                                else null

                            // Always built, so the middle entry of the list is never null.
                            val infoTab = InfoTab(sessionId, eventId, routerFactory.infoNavigator())

                            // A session's own advanced settings take precedence over the
                            // event-wide questions switch.
                            val questionsTab =
                                if (session.advancedSettings.isQuestionsEnabled(settings))
                                    SessionQuestionsTab(
                                        eventId, sessionId, routerFactory.attendeeNavigator(),
                                        authBehaviourFactory.create(AuthSource.QUESTIONS)
                                    )
                                else null

                            // Kept in the fixed order polls, info, questions; hidden tabs stay as
                            // null entries, so the list always has three items.
                            val tabs = listOf(pollsTab, infoTab, questionsTab)

                            SessionDetailsContract.SessionDetailsState(session, tabs)
                        })
            }
            .distinctUntilChanged()

    override fun trackTab(type: SessionDetailsTab.Type, title: String) {
        // The trailing let makes this when an expression, so the compiler requires a branch for
        // every Type.
        when (type) {
            SessionDetailsTab.Type.INFO -> {
                // For example, title "Speakers" tracks Event Info: "Speakers".
                analytics.track("Event Info: \"$title\"")
            }
            SessionDetailsTab.Type.QUESTIONS -> {
                analytics.track("Event Questions: \"$title\"")
            }
            SessionDetailsTab.Type.POLLS -> {
                analytics.track("Event Polls: \"$title\"")
            }
        }.let { /* to make it with when statement */ }
    }

    /**
     * With ADVANCED_SETTINGS_ENABLED but no QUESTIONS this gives false even if the event enables
     * questions; an empty set falls back to the event setting, and a null setting gives false.
     */
    private fun EnumSet<SessionAdvancedSettings>.isQuestionsEnabled(settings: EventSettings) =
        if (contains(SessionAdvancedSettings.ADVANCED_SETTINGS_ENABLED))
            contains(SessionAdvancedSettings.QUESTIONS)
        else
            settings.settings?.questions?.enabled ?: false

    private fun EventSettings.isPollsEnabled() =
        settings?.polls?.enabled ?: false
}
