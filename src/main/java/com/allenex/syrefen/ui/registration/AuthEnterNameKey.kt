/*
 * Describes the registration step where a name is entered, as a Flow class key carrying the
 * registration info and a last name. The view gets the last name, a toolbar built from the event
 * info, and NameCallbacks, which move on to the PIN request once a name is entered. Only info and
 * the last name are written to a parcel, so the injected factories are fetched again after a
 * restore.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.entername.AuthEnterName
import com.allenex.syrefen.registration.entername.NameListener
import com.allenex.syrefen.services.navigation.ViewKey
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Because this extends flow.ClassKey, any two keys of this class count as equal, whatever their
 * info or last name.
 */
@com.allenex.syrefen.ui.screen.ViewAnnotation
class AuthEnterNameKey(
        private val info: RegistrationInfo2,
        private val lastName: String
) : flow.ClassKey(), Parcelable, ViewKey, KoinComponent {

    private val viewFactory by inject<AuthEnterName.ViewFactory>()
    private val toolbarFactory by inject<ToolbarFactory>()

    override fun createView(context: Context): View {
        return viewFactory.create(
                context,
                info.eventId,
                lastName,
                toolbarFactory(context, info.eventId, info),
                NameCallbacks(context, info)
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(info, flags)
        // createFromParcel reads these back in the same order, and a null last name there makes
        // the restore throw.
        parcel.writeString(lastName)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AuthEnterNameKey> = object : Parcelable.Creator<AuthEnterNameKey> {
            override fun createFromParcel(parcel: Parcel): AuthEnterNameKey {
                val info = parcel.readParcelable<RegistrationInfo2>(AuthEnterNameKey::class.java.classLoader)!!

                return AuthEnterNameKey(info, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AuthEnterNameKey?> = arrayOfNulls(size)
        }
    }

    private class NameCallbacks(
            context: Context,
            info: RegistrationInfo2
    ) : RegistrationCallbacks(context, info), NameListener {

        override fun onNameEntered(name: RegistrationContact) {
            // Goes to the PIN request with regular auth settings, the same step that choosing an
            // attendee leads to.
            flow().set(AuthRequestPinKey(navigator().withAuthUi(AuthUi.Mode.REGULAR, AuthUi.Context.DEFAULT), name))
        }
    }
}
