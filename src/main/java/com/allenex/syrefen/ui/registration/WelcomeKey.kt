/*
 * Names an event's welcome screen as a parcelable Flow key; createView asks the injected
 * WelcomeViewFactory for the view and gives it a WelcomeNavigator for the same event.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.registration.welcome.WelcomeViewFactory
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.screen.ViewAnnotation
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@ViewAnnotation
@Parcelize
data class WelcomeKey(private val eventId: Long) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory: WelcomeViewFactory by inject()

    override fun createView(context: Context): View =
        viewFactory.createView(context, eventId, WelcomeNavigator(context, eventId))

    /**
     * Equality and hashCode rest on eventId alone, so two welcome keys for one event count as the
     * same screen in the history.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WelcomeKey

        return eventId == other.eventId
    }

    override fun hashCode(): Int = eventId.hashCode()
}
