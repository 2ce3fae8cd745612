/*
 * A parcelable key for the step where the attendee searches for their name or uses a social
 * sign-in. createView passes the whole info, the toolbar, a badge-driven navigation presenter,
 * SelectMethodCallbacks as router, and a RegistrationNavigator. Every forward step from here
 * carries next, which is info with mode REGULAR. Only info is parcelled; the rest comes from Koin.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.view.View
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.selectmethod.SelectMethodRouter
import com.allenex.syrefen.registration.selectmethod.SelectMethodViewFactory
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The attendee looks for their name or signs in through a social service.
 */
@Parcelize
data class AuthSelectMethodKey(private val info: RegistrationInfo2) : ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<SelectMethodViewFactory>()

    @IgnoredOnParcel
    private val toolbarFactory by inject<ToolbarFactory>()

    @IgnoredOnParcel
    private val badges by inject<BadgeService>()

    override fun createView(context: Context): View = viewFactory.createView(
            context,
            info,
            toolbarFactory(context, info.eventId, info),
            NavigationPresenter(context, BadgeMapper.map(badges)),
            SelectMethodCallbacks(context, info),
            RegistrationNavigator(context, info)
    )

    private class SelectMethodCallbacks(context: Context, info: RegistrationInfo2) : RegistrationCallbacks(context, info), SelectMethodRouter {

        // The typed name is carried into AuthEnterNameKey together with next.
        override fun showSignUp(name: String) = flow().set(AuthEnterNameKey(next, name))

        // The name and the found profiles are passed along with next, so the results screen
        // receives the search already done.
        override fun showSearchResults(name: String, users: List<ProfileSearchItem>) =
                flow().set(AuthAttendeesKey(next, name, users))

        /** The organisers let the attendee in: back where the registration started. */
        override fun proceed() = close()
    }
}
