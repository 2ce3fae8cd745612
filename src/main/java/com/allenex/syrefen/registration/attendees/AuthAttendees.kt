package com.allenex.syrefen.registration.attendees

import android.content.Context
import android.view.View
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.base.RegRouter
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.ToolbarPresenter

/**
 * The attendees found by the name searched for: the attendee picks themselves and signs in as that
 * attendee, or goes on with a PIN they have, or as a new attendee.
 */
object AuthAttendees {

    interface ViewFactory {

        fun create(
            context: Context,
            eventId: Long,
            toolbar: ToolbarPresenter,
            scope: RegistrationScopeModel,
            items: List<ProfileSearchItem>,
            listener: AttendeesListener
        ): View
    }
}

interface AttendeesListener : RegRouter {

    /**
     * The PIN is asked for on behalf of the attendee chosen (kept in the registration scope).
     */
    fun onAttendeeSelected(name: RegistrationContact)

    fun onEnterPin()

    fun onEnterName()
}

/**
 * Choosing an attendee puts their id in the registration scope as a found user, so the PIN request
 * registers (and the PIN signs in) that attendee.
 */
class AttendeesPresenter(private val scope: RegistrationScopeModel, private val listener: AttendeesListener) {

    fun onAttendeeClicked(item: ProfileSearchItem) {
        scope.attendeeId = item.attendeeId
        scope.authMethod = AuthMethod.USER_FOUND
        listener.onAttendeeSelected(RegistrationContact(item.firstName, item.lastName))
    }

    fun onHavePinClicked() = listener.onEnterPin()

    fun onNotFoundClicked() = listener.onEnterName()

    fun onSkipClicked() = listener.close()

    fun onExitClicked() = listener.exit()
}

internal class DefaultAttendeesViewFactory : AuthAttendees.ViewFactory {

    override fun create(
        context: Context,
        eventId: Long,
        toolbar: ToolbarPresenter,
        scope: RegistrationScopeModel,
        items: List<ProfileSearchItem>,
        listener: AttendeesListener
    ): View = AttendeesLayout(context, AttendeesPresenter(scope, listener)).apply {
        setToolbarPresenter(toolbar)
        showItems(items)
    }
}
