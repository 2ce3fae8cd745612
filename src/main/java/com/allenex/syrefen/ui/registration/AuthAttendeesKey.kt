/*
 * Describes the registration step where an attendee is chosen, as a Flow key holding the
 * registration info, a name and the search results. The view uses the registration scope model
 * that Flow supplies under a fixed service name, so that service must exist for the context before
 * the view is built. User choices come back through AttendeesCallbacks, which push the next
 * registration key with regular auth settings.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.attendees.AttendeesListener
import com.allenex.syrefen.registration.attendees.AuthAttendees
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Flow
import org.koin.core.KoinComponent
import org.koin.core.inject

@com.allenex.syrefen.ui.screen.ViewAnnotation
class AuthAttendeesKey(
        private val info: RegistrationInfo2,
        private val name: String,
        private val items: List<ProfileSearchItem>
) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory by inject<AuthAttendees.ViewFactory>()
    private val toolbarFactory by inject<ToolbarFactory>()

    override fun createView(context: Context): View {
        // The registration's shared scope, bound under this name for every screen.
        val scope = Flow.getService<RegistrationScopeModel>("registration-scope", context)!!

        return viewFactory.create(
                context,
                info.eventId,
                toolbarFactory(context, info.eventId, info),
                scope,
                items,
                AttendeesCallbacks(context, info, name)
        )
    }

    /**
     * The parcel holds info, then name, then the item count, then each serialized item;
     * createFromParcel reads them in this order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(info, flags)
        parcel.writeString(name)

        // The count tells the reader how many items follow; an empty list writes 0 and is restored
        // as an empty list.
        parcel.writeInt(items.size)
        items.forEach { parcel.writeSerializable(it) }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AuthAttendeesKey> = object : Parcelable.Creator<AuthAttendeesKey> {
            override fun createFromParcel(parcel: Parcel): AuthAttendeesKey {
                val info = parcel.readParcelable<RegistrationInfo2>(AuthAttendeesKey::class.java.classLoader)!!
                val name = parcel.readString()!!
                // Items are restored in the order they were written; each cast throws if the
                // stream holds something other than a ProfileSearchItem.
                val items = (0 until parcel.readInt()).mapTo(ArrayList<ProfileSearchItem>()) {
                    parcel.readSerializable() as ProfileSearchItem
                }

                return AuthAttendeesKey(info, name, items)
            }

            override fun newArray(size: Int): Array<AuthAttendeesKey?> = arrayOfNulls(size)
        }
    }

    /**
     * Keeps the key's name so the enter-name step can start with it; flow() and navigator() come
     * from RegistrationCallbacks.
     */
    private class AttendeesCallbacks(
            context: Context,
            info: RegistrationInfo2,
            private val name: String
    ) : RegistrationCallbacks(context, info), AttendeesListener {

        override fun onAttendeeSelected(name: RegistrationContact) {
            // The contact that was picked, not the stored name, goes on to the PIN request step.
            flow().set(AuthRequestPinKey(navigator().withAuthUi(AuthUi.Mode.REGULAR, AuthUi.Context.DEFAULT), name))
        }

        override fun onEnterPin() {
            flow().set(AuthEnterPinKey(navigator().withAuthUi(AuthUi.Mode.REGULAR, AuthUi.Context.DEFAULT)))
        }

        override fun onEnterName() {
            flow().set(AuthEnterNameKey(navigator().withAuthUi(AuthUi.Mode.REGULAR, AuthUi.Context.DEFAULT), name))
        }
    }
}
