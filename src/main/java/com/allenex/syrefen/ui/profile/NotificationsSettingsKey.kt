/*
 * Navigation key for the notifications settings screen. It carries the email and phone that
 * createView hands, with a new NotificationsRouter, to the injected screen factory. Both strings
 * are written to the Parcel as email, then phone, and createFromParcel reads them back in that
 * order.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.allenex.syrefen.profile.ui.notifications.NotificationsScreenFactory
import com.allenex.syrefen.services.navigation.ViewKey

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * equals and hashCode are not overridden here, so they come from flow.ClassKey rather than from
 * email or phone.
 */
class NotificationsSettingsKey(
    private val email: String,
    private val phone: String
) : flow.ClassKey(), ViewKey, Parcelable, KoinComponent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationsSettingsKey> {
            override fun createFromParcel(parcel: Parcel) = NotificationsSettingsKey(
                email = parcel.readString()!!,
                phone = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<NotificationsSettingsKey?> = arrayOfNulls(size)
        }
    }

    /**
     * Declared after the companion but still resolved lazily on first createView, so parcelling
     * never touches it.
     */
    private val factory: NotificationsScreenFactory by inject()

    override fun createView(context: Context): View {
        return factory.createView(context, email, phone, NotificationsRouter(context))
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
    }
}
