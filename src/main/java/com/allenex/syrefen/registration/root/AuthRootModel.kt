/*
 * Supplies the registration title and description for an event: each locale that contentInfo emits
 * for the event becomes a fetch of that locale's event strings, and only registrationInfo is
 * passed on.
 */
package com.allenex.syrefen.registration.root

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.registration.base.RegModel

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.koin.core.inject

/**
 * Модель для экрана выбора Авторизация/Регистрация.
 *
 * @param eventId Идентификатор мероприятия.
 */
internal class AuthRootModel(eventId: Long) : RegModel(eventId), RootModel {

    private val eventStrings: EventStringsRepository by inject()

    /**
     * switchMapSingle drops a pending fetch when a newer locale arrives, so only the latest
     * locale's strings are emitted.
     */
    override fun getRegistrationInfo(): Observable<EventStrings.RegistrationInfo> =
            contentInfo
                .currentLocale(eventId)
                .switchMapSingle { eventStrings.getStrings(eventId, it) }
                .map(RegistrationInfoMapper)

    private object RegistrationInfoMapper : Function<EventStrings, EventStrings.RegistrationInfo> {
        @Throws(Exception::class)
        override fun apply(eventStrings: EventStrings): EventStrings.RegistrationInfo {
            return eventStrings.registrationInfo
        }
    }
}
