package com.allenex.syrefen.attendees.ui.details.meetings

import com.allenex.syrefen.ui.common.options.OptionItem

/**
 * The meeting tab of an attendee's details.
 */
interface AttendeeMeeting {

    /**
     * What the options menu of the meeting with the attendee offers.
     */
    enum class AttendeeOption : OptionItem {
        CHAT_MESSAGE,
        CANCEL_MEETING
    }
}
