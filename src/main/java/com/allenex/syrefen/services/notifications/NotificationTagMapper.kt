package com.allenex.syrefen.services.notifications

import com.allenex.syrefen.services.locale.LocaleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns every locale change into the language NotificationTag of that locale, one tag per state.
 */
class NotificationTagMapper(
    private val upstream: FlowCollector<NotificationTag>,
    tagFlow: Flow<NotificationTag>
) : FlowCollector<LocaleState> {

    override suspend fun emit(value: LocaleState) {
        upstream.emit(NotificationTag.forLanguage(value.locale))
    }
}
