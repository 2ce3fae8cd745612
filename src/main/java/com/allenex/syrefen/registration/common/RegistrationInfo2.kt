package com.allenex.syrefen.registration.common

import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import kotlinx.android.parcel.Parcelize

/**
 * One sign-in, carried by every registration screen's key: the event, how the screens show, who
 * asked, the history to return to once signed in (bottom first) and the one under the auth root.
 */
@Parcelize
data class RegistrationInfo2(
    val eventId: Long,
    val mode: AuthUi.Mode,
    val context: AuthUi.Context,
    val source: AuthSource,
    val profileHistory: List<Parcelable>,
    val fallbackViews: List<Parcelable>
) : Parcelable {

    /**
     * A sign-in on opening the event goes on from the personal info to the welcome screen; one
     * asked for elsewhere ends at the menu.
     */
    val completeOnboarding: Boolean
        get() = source == AuthSource.EVENT_OPEN

    /**
     * The same sign-in, for a screen shown in another mode and context.
     */
    fun withAuthUi(mode: AuthUi.Mode, context: AuthUi.Context) = copy(mode = mode, context = context)
}

/** The name the profile's and the source's routers use for the same info. */
typealias RegistrationInfo = RegistrationInfo2
