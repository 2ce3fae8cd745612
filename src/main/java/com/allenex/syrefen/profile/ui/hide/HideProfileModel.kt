package com.allenex.syrefen.profile.ui.hide

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.exception.isApiError
import com.allenex.syrefen.auth.service.AuthService
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * userId is used only for the logout call made after the session is cleared.
 */
internal class HideProfileModel(private val userId: Long) : HideProfileInteractor, KoinComponent {

    private val api: UserApi by inject()
    private val authService: AuthService by inject()
    private val analytics: Analytics by inject()

    /**
     * Whatever the error type, a failed hide() always ends with the error from the first attempt.
     */
    override fun hide(): Completable = api.clearSession()
        .a(logout())
        .onErrorResumeNext { error ->
            if (error.isApiError()) {
                // The result of this chain is not subscribed
                api.clearSession().a(logout()).onErrorResumeNext { logout() }
            }
            Completable.error(error)
        }

    override fun trackRefusal() {
        analytics.trackProfileHidden()
    }

    /**
     * Logout is subscribed on the io scheduler, regardless of the caller's scheduler.
     */
    private fun logout(): Completable = authService
        .logout(userId)
        .subscribeOn(Schedulers.io())
}
