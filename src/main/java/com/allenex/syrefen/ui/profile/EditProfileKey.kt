/*
 * Navigation key that builds the edit-profile screen for one event and can be saved in a Parcel.
 * createView looks up two scope models among the Flow services and wraps the injected badge
 * service in a NavigationPresenter. It then passes these, with eventId, mode and an
 * EditProfileRouter, to the injected view factory.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.allenex.syrefen.country.ui.CountryCodeModel
import com.allenex.syrefen.profile.ui.edit.EditProfile.Mode
import com.allenex.syrefen.profile.ui.edit.EditProfileViewFactory
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditorScopeModel
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

import flow.Flow

import org.koin.core.KoinComponent
import org.koin.core.inject

data class EditProfileKey(private val eventId: Long, private val mode: Mode) : ViewKey, Parcelable, KoinComponent {

    /**
     * Koin resolves both lazily on first use, and they are not written to the Parcel, so a
     * restored key looks them up again.
     */
    private val viewFactory: EditProfileViewFactory by inject()
    private val badges: BadgeService by inject()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditProfileKey> {
            // Reads the fields in the order writeToParcel writes them: eventId first, then the
            // mode name.
            override fun createFromParcel(parcel: Parcel) = EditProfileKey(
                eventId = parcel.readLong(),
                mode = Mode.valueOf(parcel.readString())
            )

            override fun newArray(size: Int): Array<EditProfileKey?> = arrayOfNulls(size)
        }
    }

    override fun createView(context: Context): View {
        // The services CommonService and ProfileService bind under these names.
        val countryCodeScope = Flow.getService<CountryCodeModel>("country-code-scope", context)!!
        // The !! makes createView throw if either service is missing from this context.
        val photoEditorScope = Flow.getService<PhotoEditorScopeModel>("photo-editor-scope", context)!!

        return viewFactory.create(
            context,
            eventId,
            mode,
            countryCodeScope,
            photoEditorScope,
            NavigationPresenter(context, BadgeMapper.map(badges)),
            EditProfileRouter(context, eventId)
        )
    }

    // Keys for the same event are equal regardless of the mode.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EditProfileKey
        return eventId == other.eventId
    }

    /**
     * Hashing eventId alone keeps hashCode consistent with equals, which ignores mode.
     */
    override fun hashCode(): Int = eventId.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        // The mode travels as its enum name and is turned back with valueOf, so renaming a
        // constant breaks the restoring of keys saved under the old name.
        parcel.writeString(mode.name)
    }
}
