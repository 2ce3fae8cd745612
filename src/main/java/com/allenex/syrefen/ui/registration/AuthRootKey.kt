/*
 * A parcelable key for the first registration screen, which offers sign-up or log-in. createView
 * builds the view with a navigation presenter fed by the mapped badges, the injected toolbar
 * factory, and RootCallbacks as router. Only info is parcelled; the factories and the badge
 * service come lazily from Koin.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.root.RootRouter
import com.allenex.syrefen.registration.root.RootViewFactory
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The first registration screen: sign up (find oneself by name) or log in with a PIN.
 */
@Parcelize
data class AuthRootKey(private val info: RegistrationInfo2) : ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<RootViewFactory>()

    @IgnoredOnParcel
    private val toolbarFactory by inject<ToolbarFactory>()

    @IgnoredOnParcel
    private val badges by inject<BadgeService>()

    override fun createView(context: Context): View = viewFactory.createView(
            context,
            info.eventId,
            NavigationPresenter(context, BadgeMapper.map(badges)),
            toolbarFactory(context, info.eventId, info),
            RootCallbacks(context, info)
    )

    private class RootCallbacks(context: Context, info: RegistrationInfo2) : RegistrationCallbacks(context, info), RootRouter {

        // Both paths go on with next, a copy of info with mode REGULAR. Later steps therefore lose
        // whatever mode the root was opened with: a root opened in another mode hands REGULAR to
        // select-method and to PIN entry.
        override fun openSignup() = flow().set(AuthSelectMethodKey(next))

        override fun openLogin() = flow().set(AuthEnterPinKey(next))
    }
}
