/*
 * Builds the welcome screen as a WelcomeLayout whose presenter gets a WelcomeModel for the event
 * and the caller's callbacks.
 */
package com.allenex.syrefen.registration.welcome

import android.content.Context
import android.view.View

internal class DefaultWelcomeViewFactory : WelcomeViewFactory {

    override fun createView(context: Context, eventId: Long, callbacks: WelcomeCallbacks): View =
        WelcomeLayout(context).apply { presenter = WelcomePresenter(WelcomeModel(eventId), callbacks) }
}
