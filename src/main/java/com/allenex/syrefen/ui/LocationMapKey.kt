/*
 * Builds the map screen for a single location of an event. The key carries the event id, a title,
 * an optional map and an optional pin, and survives parcelling. On createView it wraps the context
 * in the map theme and passes everything to an injected LocationViewFactory, together with a
 * MapNavigator for the same event.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.View
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.maps.ui.location.LocationViewFactory
import com.allenex.syrefen.services.navigation.ViewKey
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject
import ru.community.kvalter2017.R

@Parcelize
data class LocationMapKey(
        val eventId: Long,
        private val title: String,
        private val map: MapData?,
        private val pin: MapLocationDetails?
) : ViewKey, Parcelable, KoinComponent {

    /**
     * Resolved lazily through Koin on the first createView and never written to the parcel, so a
     * restored key looks the factory up again.
     */
    @IgnoredOnParcel
    private val factory by inject<LocationViewFactory>()

    override fun createView(context: Context): View {
        // The themed context is built first so that the view and the MapNavigator share the same
        // map theme.
        val themedContext = ContextThemeWrapper(context, R.style.Theme_Syrefen_Map)
        return factory.createView(themedContext, eventId, title, map, pin, MapNavigator(themedContext, eventId))
    }
}
