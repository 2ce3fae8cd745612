package com.allenex.syrefen.ui.meetings

import android.os.Bundle
import com.allenex.syrefen.ui.core.SavedStateServices
import flow.Services

/**
 * Holds the meeting request being confirmed: with whom, when, where and the message, the fields of
 * MeetingsApi.createMeeting. The screens that pick the time and the place fill it in turn; it goes
 * into MainActivity's saved state and comes back when the activity is recreated. Screens read it
 * with `Flow.getService(CONFIRM_MEETING_SCOPE, context)`.
 */
class ConfirmMeetingService : SavedStateServices() {

    private val scope = ConfirmMeetingScope()

    override fun bindServices(services: Services.Binder) {
        services.bind(CONFIRM_MEETING_SCOPE, scope)
    }

    override fun saveState(outState: Bundle) {
        outState.putBundle(CONFIRM_MEETING_SCOPE, Bundle().apply {
            scope.attendeeId?.let { putLong("attendeeId", it) }
            scope.startDate?.let { putLong("startDate", it) }
            scope.endDate?.let { putLong("endDate", it) }
            scope.placeId?.let { putLong("placeId", it) }
            putString("text", scope.text)
        })
    }

    override fun restoreState(savedState: Bundle) {
        savedState.getBundle(CONFIRM_MEETING_SCOPE)?.run {
            fun long(key: String) = if (containsKey(key)) getLong(key) else null
            scope.attendeeId = long("attendeeId")
            scope.startDate = long("startDate")
            scope.endDate = long("endDate")
            scope.placeId = long("placeId")
            scope.text = getString("text")
        }
    }

    class ConfirmMeetingScope {
        var attendeeId: Long? = null
        /** Start and end of the meeting in milliseconds. */
        var startDate: Long? = null
        var endDate: Long? = null
        var placeId: Long? = null
        var text: String? = null

        /** Forgets the request once it is sent or given up. */
        fun clear() {
            attendeeId = null
            startDate = null
            endDate = null
            placeId = null
            text = null
        }
    }

    companion object {
        const val CONFIRM_MEETING_SCOPE = "confirm-meeting-scope"
    }
}
