package com.allenex.syrefen.registration.entername

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.base.RegRouter
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.ToolbarPresenter

/**
 * The enter-name screen of a sign-up: the attendee's first and last name, on to the PIN request.
 */
object AuthEnterName {

    interface ViewFactory {

        /**
         * [lastName] is what the attendee searched for, offered as the last name.
         */
        fun create(context: Context, eventId: Long, lastName: String, toolbar: ToolbarPresenter, listener: NameListener): View
    }
}

interface NameListener : RegRouter {

    fun onNameEntered(name: RegistrationContact)
}

internal class DefaultEnterNameViewFactory : AuthEnterName.ViewFactory {

    override fun create(context: Context, eventId: Long, lastName: String, toolbar: ToolbarPresenter, listener: NameListener): View =
        EnterNameLayout(context, EnterNamePresenter(listener)).apply {
            setToolbarPresenter(toolbar)
            setLastName(lastName)
        }
}
