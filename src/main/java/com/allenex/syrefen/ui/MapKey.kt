/*
 * Opens the map pager screen for one event component. Only eventId and componentId are parcelled.
 * createView joins an injected MapPagerViewFactory with a MapNavigator for the event and a
 * NavigationPresenter built from badges mapped out of the injected BadgeService.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.maps.ui.pager.MapPagerViewFactory
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@Parcelize
data class MapKey(
        val eventId: Long,
        override val componentId: String
) : ViewKey, ComponentKey, Parcelable, KoinComponent {

    /**
     * Like badges below, this is a lazy Koin lookup left out of the parcel, so the data-class
     * equality and the saved state depend only on the two constructor values.
     */
    @IgnoredOnParcel
    private val viewFactory by inject<MapPagerViewFactory>()

    @IgnoredOnParcel
    private val badges by inject<BadgeService>()

    /**
     * A new navigator and presenter are created on each call, and BadgeMapper.map runs again for
     * every new view.
     */
    override fun createView(context: Context): View {
        return viewFactory.createView(
                context,
                eventId,
                componentId,
                MapNavigator(context, eventId),
                NavigationPresenter(context, BadgeMapper.map(badges)))
    }
}
