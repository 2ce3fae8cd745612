/*
 * Pages every attendee or speaker of the event, choosing the DAO's query by role, and builds the A
 * to Z letter bar for that list. AttendeesTab.items calls page again with the meeting statuses
 * each time the profile changes.
 */
package com.allenex.syrefen.attendees.ui.pager.all

import android.content.Context
import android.widget.SectionIndexer
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesIndex
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTab
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabTitleComponent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * All the event's attendees (or speakers), A to Z with index letters. The tab is titled as the
 * event names its menu component.
 */
class AttendeesTabAll(
    eventId: Long,
    componentId: String,
    role: AttendeeRole,
    router: AttendeesTabRouter,
    meetingsPresenter: MeetingsPresenter
) : AttendeesTab(eventId, componentId, role, router, meetingsPresenter) {

    /**
     * The device id is read from the provider on each call, and the statuses are passed through
     * unchanged to the DAO.
     */
    override fun page(statuses: List<AttendeeField>) = when (role) {
        AttendeeRole.ATTENDEE -> attendees.pageAllAttendees(eventId, deviceId, statuses)
        AttendeeRole.SPEAKER -> attendees.pageAllSpeakers(eventId, deviceId, statuses)
    }

    /**
     * combineLatest emits nothing until both streams have emitted. After that, a new value from
     * either one rebuilds AttendeesIndex with the latest value of the other. For example, letters
     * ["A","B"] and rows ["A","A","B"] send a tap on section 1 to position 2.
     */
    override fun index(): Observable<SectionIndexer> = when (role) {
        AttendeeRole.ATTENDEE -> Observable.combineLatest(attendees.getAttendeesIndexLetters(eventId), attendees.getAttendeesIndexRows(eventId),
            BiFunction<Array<String>, Array<String>, SectionIndexer> { letters, rows -> AttendeesIndex(letters, rows) })
        AttendeeRole.SPEAKER -> Observable.combineLatest(attendees.getSpeakersIndexLetters(eventId), attendees.getSpeakersIndexRows(eventId),
            BiFunction<Array<String>, Array<String>, SectionIndexer> { letters, rows -> AttendeesIndex(letters, rows) })
    }

    /**
     * The title comes from the event's component name, with this string passed in as well.
     */
    override fun createTitle(context: Context): PagerTab.TitleSource =
        PagerTabTitleComponent(eventId, componentId, context.getString(R.string.attendees_tab_all))
}
