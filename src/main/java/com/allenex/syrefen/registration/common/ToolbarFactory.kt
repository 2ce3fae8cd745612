package com.allenex.syrefen.registration.common

import android.content.Context

/**
 * Builds the toolbar presenter of a registration screen: an optional registration (MENU) can be
 * skipped, a required one (DEFAULT) can only be left with its event from the first screen.
 */
class ToolbarFactory {

    fun create(context: Context, eventId: Long, info: RegistrationInfo2): ToolbarPresenter = object : ToolbarPresenter {
        override fun isSkipVisible() = info.context == AuthUi.Context.MENU

        override fun isExitVisible() = info.context == AuthUi.Context.DEFAULT && info.mode == AuthUi.Mode.INITIAL
    }

    operator fun invoke(context: Context, eventId: Long, info: RegistrationInfo2) = create(context, eventId, info)
}
