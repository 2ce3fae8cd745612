/*
 * Handles navigation out of an event's details screen by rewriting the Flow history. Menu and
 * onboarding paths replace the whole stack, a web page is pushed on top, and back either pops one
 * screen or resets to the event list.
 */
package com.allenex.syrefen.ui

import android.content.Context
import com.allenex.syrefen.multievent.ui.details.EventDetailsRouter
import com.allenex.syrefen.profile.ui.info.PersonalInfo
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.profile.PersonalInfoKey
import com.allenex.syrefen.ui.registration.WelcomeKey
import flow.Direction
import flow.Flow
import flow.History

internal class EventsNavigator(

        private val context: Context,
        private val eventId: Long

) : EventDetailsRouter {

    override fun openMenu() {
        // Leaves the menu as the only history entry.
        Flow.get(context).replaceHistory(MenuKey(), Direction.FORWARD)
    }

    override fun openEvent(url: String, title: String) {
        // Pushes a web screen for the given url and title, tied to this event.
        Flow.get(context).set(WebKey(eventId, resource = WebResource(url, title)))
    }

    override fun openEventInfo() {
        val flow = Flow.get(context)
        val builder = History.emptyBuilder()
        builder.push(MenuKey())
        builder.push(WelcomeKey(eventId))
        // The welcome screen is pushed last, so it is shown, and the menu beneath it is the back
        // target.
        flow.setHistory(builder.build(), Direction.REPLACE)
    }

    override fun goBack(): Boolean {
        val flow = Flow.get(context)
        val history = flow.history

        // With two or more entries the top one is popped, e.g. [Menu, Welcome] becomes [Menu].
        if (history.size() > 1) {
            val backFlow = Flow.get(context)
            val builder = history.buildUpon()
            builder.pop(1)
            backFlow.setHistory(builder.build(), Direction.BACKWARD)
        } else {
            // Nothing left to go back to inside the event, so fall back to the event list
            val backFlow = Flow.get(context)
            val builder = history.buildUpon()
            builder.clear()
            builder.push(EventsKey())
            backFlow.setHistory(builder.build(), Direction.BACKWARD)
        }

        // Always reports the back press as handled.
        return true
    }

    override fun openAttendeeInfo() {
        val flow = Flow.get(context)
        val builder = History.emptyBuilder()
        builder.push(MenuKey())
        builder.push(PersonalInfoKey(eventId, PersonalInfo.Mode.ONBOARDING, true))
        flow.setHistory(builder.build(), Direction.REPLACE)
    }
}
