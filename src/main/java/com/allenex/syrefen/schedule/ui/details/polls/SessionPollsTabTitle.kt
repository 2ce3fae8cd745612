/*
 * Gives the session polls pager tab a live title. It follows the event's locale, then that
 * locale's settings, and uses the configured rate-session label.
 */
package com.allenex.syrefen.schedule.ui.details.polls

import android.content.Context
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.R
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

class SessionPollsTabTitle(private val context: Context, private val eventId: Long) : PagerTab.TitleSource, KoinComponent {

    private val locales by inject<EventLocaleRepository>()
    private val settings by inject<EventSettingsRepository>()

    /**
     * flatMapLatest drops the old settings stream when the locale changes, and a null label falls
     * back to the default string resource.
     */
    override fun value(): Flow<String> {
        return locales
            .observeLocale(eventId)
            .flatMapLatest { settings.observeSettings(eventId, it) }
            .map { it.polls.labels.rateSession ?: context.getString(R.string.event_settings_labels_button_rate_session_default) }
    }
}
