/*
 * Tests HideProfilePresenterImpl.hideProfile for event 7. Koin provides a UserApi whose
 * clearSession takes the next queued Completable, an AuthService that logs logout's two arguments,
 * and Analytics. A success clears the session once and logs out with 7 and false. Two
 * ApiExceptions clear it twice and then log out anyway, and any other error reaches the view's
 * showError instead.
 */
package com.allenex.syrefen.profile.ui

import android.app.Application
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.analytics.AnalyticsBackend
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.profile.ui.hide.*
import io.reactivex.Completable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HideProfileTest {

    private val calls = mutableListOf<String>()
    /**
     * Each clearSession call removes the first queued result, so a test must queue one for every
     * call it expects, or removeAt throws.
     */
    private val clearSessionResults = mutableListOf<Completable>()

    private val view = answering<HideProfileView>(
        "showLoading" to { _ -> Unit }, "hideLoading" to { _ -> Unit },
        "showError" to { a -> calls += "error ${a!![0]}"; Unit }
    )

    @Before
    fun setUp() {
        useTrampolineSchedulers()
        startKoin {
            modules(module {
                // defer makes each subscription log again and take the next result, so a second
                // attempt shows as a second clear session.
                single<UserApi> { answering("clearSession" to { _ -> Completable.defer { calls += "clear session"; clearSessionResults.removeAt(0) } }) }
                single<AuthService> { answering("logout" to { a -> Completable.fromAction { calls += "logout ${a!![0]} ${a[1]}" } }) }
                single { Analytics(AnalyticsBackend()) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        resetSchedulers()
    }

    /**
     * Builds the presenter, attaches the view and hides in one chain; trampoline schedulers finish
     * it before hide() returns.
     */
    private fun hide() = HideProfilePresenterImpl(RuntimeEnvironment.getApplication(), HideProfileModel(7), answering<HideProfileNavigator>())
        .apply { attachView(view) }
        .hideProfile()

    @Test
    fun hidingWithdrawsTheProfileAndSignsOut() {
        clearSessionResults += Completable.complete()
        hide()
        assertEquals(listOf("clear session", "logout 7 false"), calls)
    }

    @Test
    fun anApiErrorIsTriedOnceMoreAndTheUserIsSignedOutAnyway() {
        clearSessionResults += Completable.error(ApiException(500, "down"))
        clearSessionResults += Completable.error(ApiException(500, "down"))
        hide()
        // Two failures, then a logout anyway.
        assertEquals(listOf("clear session", "clear session", "logout 7 false"), calls)
    }

    @Test
    fun anyOtherErrorIsShown() {
        clearSessionResults += Completable.error(IllegalStateException())
        hide()
        // A non-API error gives a generic message and no logout.
        assertEquals(listOf("clear session", "error The server could not handle the request. Please try again later."), calls)
    }
}
