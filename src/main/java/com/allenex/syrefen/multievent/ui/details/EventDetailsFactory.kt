/*
 * Creates the details screen for an event id, with the background colour, router, sign-in
 * navigator and theme it needs.
 */
package com.allenex.syrefen.multievent.ui.details

import android.content.Context
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.auth.service.AuthNavigator

interface EventDetailsFactory {

    fun create(context: Context,
               event: Long,
               backgroundColor: Int,
               router: EventDetailsRouter,
               authNavigator: AuthNavigator,
               theme: Theme): EventDetailsScreen
}
