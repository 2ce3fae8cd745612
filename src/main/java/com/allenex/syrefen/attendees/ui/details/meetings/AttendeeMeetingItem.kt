package com.allenex.syrefen.attendees.ui.details.meetings

import com.allenex.syrefen.meetings.data.Meeting
import com.minyushov.adapter.AdapterItem

/**
 * A row of the meeting tab: one meeting of the profile with the attendee and its day, time and
 * place as [details], shown by a [MeetingItemView].
 */
data class AttendeeMeetingItem(val meeting: Meeting, val details: String) : AdapterItem
