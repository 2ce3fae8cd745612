package com.allenex.syrefen.registration.base

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.content.entities.profileComponent
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.data.AuthPreferences
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Base of the registration screens' models: the event, its content locale and settings.
 */
abstract class RegModel(val eventId: Long) : BaseModel, KoinComponent {

    protected val contentInfo: ContentInfo by inject()

    protected val eventSettingsRepository: EventSettingsRepository by inject()

    private val authPreferences: AuthPreferences by inject()

    private val analytics: Analytics by inject()

    private val authService: AuthService by inject()

    /**
     * The event's profile component in the current content locale; emits again when the settings
     * change and stays silent while the event has none.
     */
    fun profileComponent(): Observable<ProfileComponent> =
        contentInfo.currentLocale(eventId)
            .switchMap { eventSettingsRepository.getSettingsStream(eventId, it) }
            .flatMapMaybe { settings -> Maybe.fromCallable { settings.components.profileComponent() } }

    /**
     * Emits true once the attendee is signed in to this event, false for other sign-ins and
     * sign-outs.
     */
    fun moderationStatus(): Observable<Boolean> =
        authService.observeAuthState().map { it is AuthAction.LoggedIn && it.eventId == eventId }

    override fun skipRegistration() = authPreferences.setRegistrationSkipped(eventId)

    override fun tracker() = RegistrationTracker(analytics)
}
