package com.allenex.syrefen.attendees.ui.details.info

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab
import com.syrefen.pager.bindTabView

/**
 * The info tab of an attendee's details; its title is the attendee's name.
 */
class AttendeeInfoTab(
    private val eventId: Long,
    private val attendeeId: Long,
    private val name: String,
    private val role: AttendeeRole,
    private val router: AttendeeInfoRouter
) : AttendeeDetailsTab(Type.INFO) {

    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(name)

    override fun createTabView(context: Context, tab: TabLayout.Tab): View = bindTabView(context, tab)

    /**
     * The pager does not pass the screen's appear and disappear on to its pages, so the info view
     * is bound while it is attached.
     */
    override fun createContentView(context: Context): View =
        AttendeeInfoView(context).apply {
            presenter = AttendeeInfoPresenter(AttendeeInfoModel(context, eventId, attendeeId, role), router)
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = onViewAppeared()
                override fun onViewDetachedFromWindow(v: View) = onViewDisappeared()
            })
        }

    override fun equals(other: Any?) =
        other is AttendeeInfoTab && eventId == other.eventId && attendeeId == other.attendeeId

    override fun hashCode() = 31 * eventId.hashCode() + attendeeId.hashCode()
}
