/*
 * Makes an AuthNavigator for the given behaviour. authModule registers DefaultNavigatorFactory for
 * it.
 */
package com.allenex.syrefen.auth.service

import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour

interface AuthNavigatorFactory {

    fun create(behaviour: NavigatorBehaviour): AuthNavigator
}
