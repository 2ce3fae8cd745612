package com.allenex.syrefen.ui.meetings

import android.os.Bundle
import com.allenex.syrefen.ui.core.SavedStateServices
import flow.Services

/**
 * Holds the meetings screens' state: the day the meetings list shows (MeetingsApi.getMeetings and
 * the intervals settings take a day in milliseconds). It goes into MainActivity's saved state and
 * comes back when the activity is recreated. Screens read it with
 * `Flow.getService(MEETINGS_SCOPE, context)`.
 */
class MeetingsService : SavedStateServices() {

    private val scope = MeetingsScope()

    override fun bindServices(services: Services.Binder) {
        services.bind(MEETINGS_SCOPE, scope)
    }

    override fun saveState(outState: Bundle) {
        scope.selectedDay?.let { outState.putLong(MEETINGS_SCOPE, it) }
    }

    override fun restoreState(savedState: Bundle) {
        if (savedState.containsKey(MEETINGS_SCOPE)) scope.selectedDay = savedState.getLong(MEETINGS_SCOPE)
    }

    class MeetingsScope {
        /** The shown day in milliseconds; null until the user picks one. */
        var selectedDay: Long? = null
    }

    companion object {
        const val MEETINGS_SCOPE = "meetings-scope"
    }
}
