/*
 * Navigation key for the hide-profile screen of one event. It carries only eventId, which it
 * writes to and reads back from a Parcel. createView passes that id, with a new HideProfileRouter,
 * to the injected screen factory.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.allenex.syrefen.profile.ui.hide.HideProfileScreenFactory
import com.allenex.syrefen.services.navigation.ViewKey

import org.koin.core.KoinComponent
import org.koin.core.inject

data class HideProfileKey(private val eventId: Long) : ViewKey, Parcelable, KoinComponent {

    /**
     * Koin injects it lazily and it is not parcelled, so a restored key resolves it again on its
     * first createView.
     */
    private val viewFactory: HideProfileScreenFactory by inject()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HideProfileKey> {
            override fun createFromParcel(parcel: Parcel) = HideProfileKey(parcel.readLong())

            override fun newArray(size: Int): Array<HideProfileKey?> = arrayOfNulls(size)
        }
    }

    override fun createView(context: Context): View {
        return viewFactory.createView(context, eventId, HideProfileRouter(context))
    }

    /**
     * Two keys are equal when they are of the same class and share an eventId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HideProfileKey
        return eventId == other.eventId
    }

    /**
     * Matches equals by hashing the same single field.
     */
    override fun hashCode(): Int = eventId.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
    }
}
