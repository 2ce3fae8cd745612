/*
 * Builds the welcome screen View for an event, wired to the given callbacks.
 */
package com.allenex.syrefen.registration.welcome

import android.content.Context
import android.view.View

interface WelcomeViewFactory {

    fun createView(context: Context, eventId: Long, callbacks: WelcomeCallbacks): View
}
