package com.allenex.syrefen.policy.ui

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.ui.presenter.PresenterScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import java.util.concurrent.CancellationException

/**
 * Shows the policy; accepting it is remembered, then the user goes on as from the splash: to the
 * event list when no event is chosen, else through the event's sign-in, which ends in the menu.
 */
class PrivacyPolicyPresenter(
        private val repository: PrivacyPolicyRepository,
        private val currentEvent: CurrentEventStore,
        private val authNavigator: AuthNavigator,
        private val navigator: PrivacyPolicy.Navigator
) {

    interface View {

        fun showPolicy(text: String)
    }

    private val scope = PresenterScope()

    fun bind(view: View, policy: io.reactivex.Single<String>) {
        scope.launch { view.showPolicy(policy.await()) }
    }

    fun unbind() {
        scope.coroutineContext.cancel()
    }

    fun onAccepted() {
        repository.accept()

        if (currentEvent.getCurrent() == -1L) {
            navigator.openEvents()
            return
        }

        scope.launch {
            try {
                authNavigator.awaitSignIn()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Logger.error("PrivacyPolicy", "Unable to start sign-in", e)
                navigator.openMenu()
            }
        }
    }
}
