/*
 * Navigation key for a list of sessions in one event, filtered by an entity id and a
 * Sessions.Type. createView builds the list through an injected factory and hands it a
 * SessionsNavigator for taps. The key goes through a Parcel as two longs plus the enum name.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.services.navigation.ViewKey
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * As a data class it bases equality and hashCode on all three fields, unlike SessionKey, which
 * compares entityId alone.
 */
data class SessionsKey(
    private val eventId: Long,
    private val entityId: Long,
    private val type: Sessions.Type
) : ViewKey, Parcelable, KoinComponent {
    private val viewFactory by inject<Sessions.ViewFactory>()

    override fun createView(context: Context): View =
        viewFactory.create(
            context,
            eventId,
            entityId,
            type,
            SessionsNavigator(context, eventId)
        )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(eventId)
        writeLong(entityId)
        // The enum is stored by its name and restored with valueOf. valueOf throws if the stored
        // name no longer matches a constant.
        writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR = SessionsKeyCreator()
    }

    class SessionsKeyCreator : Parcelable.Creator<SessionsKey> {
        override fun createFromParcel(source: Parcel): SessionsKey =
            SessionsKey(source.readLong(), source.readLong(), Sessions.Type.valueOf(source.readString()!!))

        override fun newArray(size: Int): Array<SessionsKey?> = arrayOfNulls(size)
    }
}
