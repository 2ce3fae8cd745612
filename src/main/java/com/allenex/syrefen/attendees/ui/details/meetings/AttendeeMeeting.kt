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

    /**
     * What the presenter shows: the meetings with the attendee (an empty list shows the empty
     * text), the button that asks for a new one, and a failed request.
     */
    interface View {

        fun showMeetings(items: List<AttendeeMeetingItem>)

        fun setRequestVisible(visible: Boolean)

        fun showError(message: String?)
    }
}
