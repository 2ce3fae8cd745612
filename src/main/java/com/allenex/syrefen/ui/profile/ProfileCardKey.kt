/*
 * Names the profile card screen in the Flow history by event id and builds its view when it is
 * shown. The view factory and the badge service are injected lazily from Koin and are not part of
 * the key's state. Only the event id is written to a parcel, compared in equals and hashed, so a
 * restored key matches the one that was saved.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.profile.ui.card.ProfileCard
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import org.koin.core.KoinComponent
import org.koin.core.inject

class ProfileCardKey(
    private val eventId: Long
) : ViewKey, Parcelable, KoinComponent {

    /**
     * Resolved through Koin on first access, so a key read back from a parcel gets its
     * dependencies again.
     */
    private val factory by inject<ProfileCard.ViewFactory>()
    private val badges by inject<BadgeService>()

    override fun createView(context: Context): View = factory.create(
        context,
        eventId,
        NavigationPresenter(context, BadgeMapper.map(badges)),
        ProfileCardRouter(context, eventId)
    )

    /**
     * The classes must match exactly, so a subclass never equals a ProfileCardKey, even with the
     * same eventId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileCardKey

        return eventId == other.eventId
    }

    override fun hashCode(): Int = eventId.hashCode()

    override fun toString(): String = "ProfileCardKey(eventId=$eventId)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileCardKey> = object : Parcelable.Creator<ProfileCardKey> {
            // Reads back the single long that writeToParcel wrote; the two must keep the same type
            // and order.
            override fun createFromParcel(parcel: Parcel): ProfileCardKey = ProfileCardKey(parcel.readLong())

            override fun newArray(size: Int): Array<ProfileCardKey?> = arrayOfNulls(size)
        }
    }
}
