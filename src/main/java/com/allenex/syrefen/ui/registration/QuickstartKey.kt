/*
 * Describes the quickstart screen as a parcelable navigation key. Only attendeeId and info are
 * parcelled and compared; the factories and badge service come from Koin on first use. createView
 * combines these with the event id and onboarding flag from info into one view. It hands that view
 * a fresh toolbar, router and RegistrationNavigator built from the same info, so its exit paths
 * return to the histories that info carries.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.registration.common.RegistrationInfo
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.quckstart.QuickstartViewFactory
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@Parcelize
data class QuickstartKey(
    private val attendeeId: Long,
    private val info: RegistrationInfo
) : ViewKey, Parcelable, KoinComponent {

    /**
     * Injected lazily and declared outside the constructor, so these are neither parcelled nor
     * part of the data class equality.
     */
    private val viewFactory: QuickstartViewFactory by inject()
    private val toolbarFactory: ToolbarFactory by inject()
    private val badges: BadgeService by inject()

    override fun createView(context: Context): View = viewFactory.create(
        context = context,
        eventId = info.eventId,
        attendeeId = attendeeId,
        completeOnboarding = info.completeOnboarding,
        navigationPresenter = NavigationPresenter(context, BadgeMapper.map(badges)),
        toolbar = toolbarFactory.create(context, info.eventId, info),
        router = QuickstartRouter(context, info),
        callbacks = RegistrationNavigator(context, info)
    )

}
