package com.allenex.syrefen.ui.menu

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.profile.ui.info.PersonalInfo
import com.allenex.syrefen.services.event.EventComponent
import com.allenex.syrefen.services.event.EventComponentViewKeyFactory
import com.allenex.syrefen.ui.EventsKey
import com.allenex.syrefen.ui.profile.PersonalInfoKey
import com.allenex.syrefen.ui.sessions.ScheduleTagsKey
import flow.Direction
import flow.Flow
import flow.History

/**
 * Opens the menu's items through Flow, each on top of the menu so back returns to it. [history] is
 * the screen the menu was reset from (see MenuKey.resetToMenu); opening an item leaves it behind.
 */
class FlowMenuNavigator(
        private val context: Context,
        private val history: Parcelable?
) : MenuNavigator {

    /**
     * Leaves the event for the event list.
     */
    override fun goBack() {
        Flow.get(context).replaceHistory(EventsKey(), Direction.BACKWARD)
    }

    /**
     * The attendee's own information for the event.
     */
    override fun openEvent(eventId: Long) {
        open(PersonalInfoKey(eventId, PersonalInfo.Mode.MENU, true))
    }

    /**
     * The schedule's tags to pick from before the schedule; [componentId] is the schedule's.
     */
    override fun openScheduleTags(eventId: Long, componentId: String) {
        open(ScheduleTagsKey(eventId, componentId, true))
    }

    /**
     * A component with no screen of its own opens nothing.
     */
    override fun openComponent(component: EventComponent<*>) {
        EventComponentViewKeyFactory().key(component)?.let { open(it) }
    }

    private fun open(key: Any) {
        Flow.get(context).setHistory(History.emptyBuilder().push(MenuKey()).push(key).build(), Direction.FORWARD)
    }
}
