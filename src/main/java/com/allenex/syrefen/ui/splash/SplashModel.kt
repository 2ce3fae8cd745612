/*
 * Decides where the app goes after the splash screen and reports it as a Splash.Action. prepare
 * waits on the IO dispatcher for sign-in to finish. resolveAction then reads the stored current
 * event, tries to reopen it and picks a route from the privacy acceptance, the saved profile and
 * the event's registration settings. Every Splash.Action it builds also carries the result of
 * deleting the "syrefen-db" database file.
 */
package com.allenex.syrefen.ui.splash

import android.content.Context
import com.allenex.syrefen.api.content.entities.findProfileComponent
import com.allenex.syrefen.auth.data.AuthPreferences
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.event.EventsManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await
import org.koin.core.KoinComponent
import org.koin.core.inject

class SplashModel(
    private val context: Context,
    private val authNavigator: AuthNavigator
) :
    SplashModel2, KoinComponent {

    private val locales by inject<EventLocaleRepository>()
    private val preferences by inject<CurrentEventStore>()
    private val eventManager by inject<EventsManager>()
    private val eventSettings by inject<EventSettingsRepository>()
    private val authPreferences by inject<AuthPreferences>()
    private val privacy by inject<PrivacyPolicyRepository>()
    private val profiles by inject<ProfileRepository>()

    /**
     * Suspends until authNavigator.awaitSignIn returns, and any exception it throws reaches the
     * caller.
     */
    override suspend fun prepare() {
        withContext(Dispatchers.IO) {
            authNavigator.awaitSignIn()
        }
    }

    override suspend fun resolveAction() = withContext(Dispatchers.IO) {
        // -1 means no event has been selected yet
        val currentEvent = preferences.getCurrent()

        @Suppress("TooGenericExceptionCaught")
        if (currentEvent != -1L) {
            // A failure to reopen the event is only logged, so routing still goes ahead with the
            // stored event id.
            try {
                eventManager.openEvent(currentEvent, false).await()
            } catch (e: Throwable) {
                // Cancellation is rethrown so that cancelling the calling coroutine is not
                // swallowed as a plain open failure.
                if (e is CancellationException) {
                    throw e
                }
                Logger.d("Splash", "Unable to open event: ${e.message}")
            }
        }

        // The checks run in order, so a policy that is not accepted wins over everything else,
        // even when no event is stored.
        val route = when {
            !privacy.isAccepted -> Splash.Action.Route.POLICY
            currentEvent == -1L -> Splash.Action.Route.EVENTS
            profiles.getProfileIdSuspend(currentEvent) != -1L -> Splash.Action.Route.MENU
            else -> {
                val eventLocale = locales.getCurrentLocale(currentEvent)
                val event = eventSettings.loadSettings(currentEvent, eventLocale).await()
                val profilesComponent = findProfileComponent(event.components)
                // With no profile component, this is always true. If the settings say registration
                // is required, the route is REGISTRATION. If settings are null or not required,
                // the user counts as registered only when registration was skipped for this event.
                val isRegistered = profilesComponent == null ||
                        (profilesComponent.settings?.isRegistrationRequired != true &&
                                authPreferences.isRegistrationSkipped(currentEvent))

                if (isRegistered) {
                    Splash.Action.Route.MENU
                } else {
                    Splash.Action.Route.REGISTRATION
                }
            }
        }

        // deleteEventDatabase runs only after the route is chosen, and it runs on every call.
        Splash.Action(
            route = route,
            removeEventDatabase = deleteEventDatabase(),
        )
    }

    /**
     * File.delete returns false when the file is missing or could not be deleted.
     */
    private fun deleteEventDatabase(): Boolean {
        return context.getDatabasePath("syrefen-db").delete()
    }
}
