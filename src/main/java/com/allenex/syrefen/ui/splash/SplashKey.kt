/*
 * Acts as the navigation key for the splash screen. Creating its view wires a presenter to a model
 * and a router, and the model is given an auth navigator built from the injected services. When
 * parcelled it writes only a marker, so restoring always yields a fresh key.
 */
package com.allenex.syrefen.ui.splash

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.registration.auth.AuthFlowStarter
import org.koin.core.KoinComponent
import org.koin.core.inject

class SplashKey : flow.ClassKey(), ViewKey, Parcelable, KoinComponent {

    private val authFactory: AuthNavigatorFactory by inject()
    private val settings: CurrentEventStore by inject()

    override fun createView(context: Context): View =
            SplashView(context).apply {
                // The current event is read each time a view is created, not when the key is
                // created.
                presenter = SplashPresenter(
                        model = SplashModel(context,
                                authFactory.create(AuthFlowStarter(context, settings.getCurrent()))),
                        router = SplashRouter(context))
            }

    override fun isTopLevel(): Boolean = true

    override fun describeContents(): Int = 0

    // The key has no state; the marker tells the creator to restore a new instance.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class SplashCreator : Parcelable.Creator<SplashKey> {
        /**
         * A zero marker gives null, but writeToParcel always writes 1.
         */
        override fun createFromParcel(parcel: Parcel): SplashKey? =
                if (parcel.readInt() != 0) SplashKey() else null

        override fun newArray(size: Int): Array<SplashKey?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplashKey> = SplashCreator()
    }

}
