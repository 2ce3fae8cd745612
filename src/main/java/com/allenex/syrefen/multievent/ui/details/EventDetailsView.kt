/*
 * Declares the display operations a presenter drives on the event details screen: show and hide
 * pairs for location, dates, description, subtitle and action buttons, plus title, colour, content
 * reveal and closing.
 */
package com.allenex.syrefen.multievent.ui.details

import com.allenex.syrefen.Color
import com.allenex.syrefen.multievent.data.Event
import java.util.Date

interface EventDetailsView {

    fun showColor(color: Color)

    fun clearActions()

    fun showDescription(description: CharSequence)

    fun showSubtitle(subtitle: CharSequence)

    fun showDates(startDate: Date, endDate: Date)

    fun hideDescription()

    fun hideSubtitle()

    fun hideDates()

    fun hideLocation()

    fun showLocation(location: String)

    fun showEvent(event: Event)

    fun showDescriptionText(description: String)

    fun hideActions()

    fun close()

    fun showActions(actions: List<EventButton>)

    fun showContent()

    fun setTitle(title: String)

}
