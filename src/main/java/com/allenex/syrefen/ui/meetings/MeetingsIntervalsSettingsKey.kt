/*
 * Opens the meeting intervals settings screen for one event and survives being saved in Flow's
 * history. Only eventId goes into the parcel, and CREATOR reads it back. The view factory is not
 * parcelled; Koin supplies it again when the restored key creates its view. Equality and hashing
 * use eventId alone, so two keys for the same event count as the same screen.
 */
package com.allenex.syrefen.ui.meetings

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.meetings.ui.intervals.MeetingsIntervals
import com.allenex.syrefen.services.navigation.ViewKey
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Flow key of the meeting intervals settings of an event.
 */
class MeetingsIntervalsSettingsKey(private val eventId: Long) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory by inject<MeetingsIntervals.ViewFactory>()

    override fun createView(context: Context): View = viewFactory.create(context, eventId)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(eventId)

    override fun equals(other: Any?): Boolean =
        this === other || other is MeetingsIntervalsSettingsKey && eventId == other.eventId

    override fun hashCode(): Int = eventId.hashCode()

    override fun toString() = "MeetingsIntervalsSettingsKey(eventId=$eventId)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeetingsIntervalsSettingsKey> = object : Parcelable.Creator<MeetingsIntervalsSettingsKey> {
            // Reads back the single long that writeToParcel wrote, in the same order.
            override fun createFromParcel(source: Parcel) = MeetingsIntervalsSettingsKey(source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<MeetingsIntervalsSettingsKey>(size)
        }
    }
}
