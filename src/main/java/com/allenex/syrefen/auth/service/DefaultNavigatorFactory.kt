/*
 * Builds a DefaultAuthNavigator for each supplied behaviour, giving every navigator it creates the
 * factory's events manager, profile repository and auth history.
 */
package com.allenex.syrefen.auth.service

import com.allenex.syrefen.auth.data.AuthHistory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.event.EventsManager

class DefaultNavigatorFactory(
    private val events: EventsManager,
    private val profiles: ProfileRepository,
    private val authHistory: AuthHistory
) : AuthNavigatorFactory {
    /**
     * Each call returns a new navigator; only the behaviour differs.
     */
    override fun create(
        behaviour: NavigatorBehaviour
    ) = DefaultAuthNavigator(
        events, profiles, authHistory, behaviour
    )
}
