/*
 * Navigation key for the personal-info screen of one event, carrying eventId, a mode and an
 * editable flag. createView passes these to the injected screen factory, together with a
 * NavigationPresenter built from the badge service and a ProfileInfoRouter for the same event. The
 * three values are parcelled as a long, the mode's name and an int.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.allenex.syrefen.profile.ui.info.PersonalInfo.Mode
import com.allenex.syrefen.profile.ui.info.PersonalInfoScreenFactory
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * equals and hashCode are not overridden here, so they come from flow.ClassKey rather than from
 * these fields.
 */
class PersonalInfoKey(
    private val eventId: Long,
    private val mode: Mode,
    private val editable: Boolean
) : flow.ClassKey(), ViewKey, Parcelable, KoinComponent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonalInfoKey> {
            override fun createFromParcel(parcel: Parcel) = PersonalInfoKey(
                eventId = parcel.readLong(),
                mode = Mode.valueOf(parcel.readString()!!),
                editable = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<PersonalInfoKey?> = arrayOfNulls(size)
        }
    }

    /**
     * Koin resolves both lazily, and neither goes into the Parcel.
     */
    private val factory: PersonalInfoScreenFactory by inject()
    private val badges: BadgeService by inject()

    override fun createView(context: Context): View {
        return factory.createView(
            context,
            eventId,
            editable,
            mode,
            NavigationPresenter(context, BadgeMapper.map(badges)),
            ProfileInfoRouter(context, eventId)
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        // Restored with Mode.valueOf, which throws on a name that no longer matches a constant.
        parcel.writeString(mode.name)
        parcel.writeInt(if (editable) 1 else 0)
    }
}
