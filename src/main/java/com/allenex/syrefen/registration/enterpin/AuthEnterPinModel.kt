package com.allenex.syrefen.registration.enterpin

import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.exception.isUnauthorizedError
import com.allenex.syrefen.api.mobile.entities.PinStatus
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.registration.RegistrationScopeModel
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Model for the Enter PIN screen. The attendee and contact come from the registration scope when
 * the PIN was requested on the screens before; without it the PIN can only be entered.
 */
internal class AuthEnterPinModel(
    private val eventId: Long,
    private val scopeModel: RegistrationScopeModel?,
    val source: AuthSource
) : KoinComponent {

    private val authService: AuthService by inject()

    private val userApi: UserApi by inject()

    val pinLength: Int
        get() = getKoin().getProperty(PIN_LENGTH_KEY, DEFAULT_PIN_LENGTH)

    val contactInformation: String?
        get() = scopeModel?.contactInformation

    val authMethod: AuthMethod?
        get() = scopeModel?.authMethod

    /**
     * A PIN can be sent again only to an attendee found or registered on the screens before.
     */
    val canResendPin: Boolean
        get() = scopeModel?.attendeeId != null

    /**
     * The time left until PIN entry is allowed again after too many wrong PINs, 0 when allowed.
     */
    fun loginBlockMillis(): Long =
        if (authService.isLoginAllowed(SCREEN_NAME)) 0L
        else authService.millisToLoginBlockFinished(SCREEN_NAME).coerceAtLeast(1L)

    /**
     * Signs in with the PIN. A PIN the server refuses counts as a failed attempt; any other
     * failure (no connection, server error) does not.
     */
    fun login(pin: String): Single<ProfileEntity> =
        Single.defer { authService.login(eventId, pin) }
            .doOnSuccess { authService.recordLoginAttempt(true, SCREEN_NAME, pin) }
            .doOnError { if (it.isUnauthorizedError()) authService.recordLoginAttempt(false, SCREEN_NAME, pin) }

    fun resendPin(): Single<PinStatus> =
        Single.defer { userApi.sendPin(eventId, requireNotNull(scopeModel?.attendeeId).toString()) }

    companion object {

        const val SCREEN_NAME = "Auth: Enter PIN"

        private const val PIN_LENGTH_KEY = "app.auth.pinLength"
        private const val DEFAULT_PIN_LENGTH = 6
    }
}
