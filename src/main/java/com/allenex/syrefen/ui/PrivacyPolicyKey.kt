package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.config.ApplicationType
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.policy.ui.PrivacyPolicy
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.registration.auth.AuthFlowStarter
import flow.ClassKey
import flow.Direction
import flow.Flow
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * There is no constructor state, so nothing is written to the parcel and any two instances
 * describe the same screen.
 */
@Parcelize
class PrivacyPolicyKey : ClassKey(), ViewKey, Parcelable, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<PrivacyPolicy.ViewFactory>()

    @IgnoredOnParcel
    private val authFactory by inject<AuthNavigatorFactory>()

    @IgnoredOnParcel
    private val settings by inject<CurrentEventStore>()

    /**
     * settings.getCurrent() is read separately for the auth starter and for the navigator, each time a
     * view is created. A title resource is supplied only in multi-app builds; otherwise null is
     * passed.
     */
    override fun createView(context: Context): View = viewFactory.createView(
            context,
            authFactory.create(AuthFlowStarter(context, settings.getCurrent())),
            PrivacyPolicyNavigator(context, settings.getCurrent()),
            if (AppConfig.TYPE == ApplicationType.MULTI) AppConfig.brand.titleRes() else null
    )

    /**
     * This must stay in step with the title condition in createView.
     */
    override fun isMultiApp(): Boolean =
            AppConfig.TYPE == ApplicationType.MULTI

    /**
     * The name is fixed because the key carries no fields to show.
     */
    override fun toString() = "PrivacyPolicy"

    // The event id is accepted but not needed for navigation.
    private class PrivacyPolicyNavigator(private val context: Context, eventId: Long): PrivacyPolicy.Navigator {
        override fun openMenu() {
            Flow.get(context).replaceHistory(MenuKey(), Direction.FORWARD)
        }

        override fun openEvents() {
            Flow.get(context).replaceHistory(EventsKey(), Direction.FORWARD)
        }
    }
}
