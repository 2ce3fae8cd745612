/*
 * Emits the questions tab title for an event, following the event's current locale. Each locale
 * change switches to the settings stream for that locale, and each settings emission becomes one
 * label.
 */
package com.allenex.syrefen.schedule.ui.details.questions

import android.content.Context
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.schedule.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A question tab's title.
 *
 * @param eventId An event ID.
 */
internal class SessionQuestionsTabTitle(
    private val context: Context,
    private val eventId: Long
) : PagerTab.TitleSource, KoinComponent {

    private val locales by inject<EventLocaleRepository>()
    private val settings by inject<EventSettingsRepository>()

    override fun value(): Flow<String> {
        // flatMapLatest drops the previous locale's settings stream once a new locale arrives, so
        // an old locale's settings no longer reach the title.
        val eventSettings = locales
            .observeLocale(eventId)
            .flatMapLatest { settings.observeSettings(eventId, it) }

        // When the settings carry no questions label, this falls back to the app's new_questions
        // string.
        return eventSettings.map { it.questionsLabel ?: context.getString(R.string.new_questions) }
    }
}
