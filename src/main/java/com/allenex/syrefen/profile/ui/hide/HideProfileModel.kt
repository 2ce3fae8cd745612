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
     * An API error gets one more attempt; any other error ends hide() with that error.
     */
    override fun hide(): Completable = api.clearSession()
        .andThen(logout())
        .onErrorResumeNext { error ->
            if (error.isApiError()) {
                // One more attempt; if it fails too, the user is still signed out
                api.clearSession().andThen(logout()).onErrorResumeNext { logout() }
            } else {
                Completable.error(error)
            }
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
