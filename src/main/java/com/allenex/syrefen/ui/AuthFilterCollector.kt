/*
 * Filters auth actions before passing them on: only a logout for the account stored in preferences
 * gets through and, when it asks for a settings reload, only if freshly fetched settings have the
 * profile component enabled.
 */
package com.allenex.syrefen.ui

import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.api.content.entities.profileComponent
import com.allenex.syrefen.logging.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class AuthFilterCollector(
        private val upstream: FlowCollector<AuthAction?>,
        private val owner: MainActivity.AuthEventCollector
) : FlowCollector<AuthAction?> {

    override suspend fun emit(value: AuthAction?) {
        // A null value or any other action type fails the is-check, so nothing is emitted.
        val shouldEmit = value is AuthAction.LoggedOut && when {
            value.accountId == -1L -> false
            owner.activity.preferences.userId != value.accountId -> false
            // The flag is read from what saveLocale returns; any error during the fetch or the
            // save is logged and the action is dropped.
            value.reloadSettings -> try {
                owner.activity.eventLocales.fetchLocale(value.accountId).let { locale ->
                    owner.activity.eventSettings.saveLocale(value.accountId, locale)
                }.components.profileComponent()?.settings?.enabled ?: false
            } catch (e: Throwable) {
                Logger.d("MainActivity", "Unable to get auth settings to perform auth navigation: ${e.message}")
                false
            }
            else -> true
        }

        if (shouldEmit) {
            upstream.emit(value)
        }
    }
}
