/*
 * Drives the splash screen: after a fixed pause it asks the model for an action, may show a
 * security alert, then routes through the router. Any failure other than cancellation is logged
 * and falls back to the events screen. Every coroutine runs in one PresenterScope, so bind must
 * come before unbind, and unbind stops whatever is still pending.
 */
package com.allenex.syrefen.ui.splash

import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.ui.presenter.PresenterScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashPresenter(
    private val model: SplashModel2,
    private val router: SplashRouter
) : SplashPresenterContract {

    private val scope = PresenterScope()

    override fun bind(view: SplashViewContract) {
        scope.launch {

            // Fixed 1500 ms pause; if unbind cancels the scope during it, nothing is resolved or
            // routed.
            delay(1500)

            try {

                val action = model.resolveAction()

                if (action.alert) {
                    // With an alert, routing waits until the user confirms the dialog, so it runs
                    // after this try block has already finished.
                    view.showSecurityAlert {
                        action.route.openRoute()
                    }
                } else {
                    action.route.openRoute()
                }

            } catch (e: Throwable) {
                // Rethrowing keeps unbind's cancellation from being logged as an error and sending
                // the user to the events screen.
                if (e is CancellationException) throw e

                Logger.error("Splash", "Unable to open current event", e)
                router.showEvents()
            }

        }
    }

    override fun unbind() {
        // Cancels the scope's job, interrupting the delay or a pending resolveAction call.
        scope.coroutineContext.cancel()
    }

    private fun Splash.Action.Route.openRoute() {
        when (this) {
            Splash.Action.Route.POLICY -> router.showPolicy()
            Splash.Action.Route.EVENTS -> router.showEvents()
            Splash.Action.Route.MENU -> router.showMenu()
            // REGISTRATION opens no screen here unless prepare fails. prepare runs in the same
            // scope, so unbind cancels it too.
            Splash.Action.Route.REGISTRATION -> scope.launch {
                try {
                    model.prepare()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e

                    Logger.error("Splash", "Unable to prepare registration", e)
                    router.showEvents()
                }
            }
        }
    }
}
