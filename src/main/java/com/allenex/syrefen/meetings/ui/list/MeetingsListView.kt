/*
 * Shows a sign-in button while nobody is signed in. Otherwise it shows find-attendee and
 * free-hours buttons above a scrolling list of meeting rows. Each row has a text block that opens
 * the attendee, a coloured status label, and the buttons its status allows. Every click goes to
 * the presenter, which has to be set before attachment because attaching binds it. showSignIn and
 * showMeetings each rebuild the list from nothing.
 */
package com.allenex.syrefen.meetings.ui.list

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syrefen.utils.toast
import androidx.core.content.ContextCompat
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.meetings.data.Meeting
import ru.community.kvalter2017.R
import java.text.DateFormat

/**
 * The profile's meetings, each with its attendee, time, place and status, and the answers it
 * allows: a request to the profile can be confirmed, any live meeting cancelled.
 */
internal class MeetingsListView(context: Context) : LinearLayout(context) {

    private lateinit var presenter: MeetingsListPresenter
    private val signIn = Button(context).apply { setText(R.string.meetings_sign_in) }
    /**
     * Holds the find-attendee and free-hours buttons. showSignIn hides them and showMeetings shows
     * them.
     */
    private val actions = LinearLayout(context)
    private val list = LinearLayout(context).apply { orientation = VERTICAL }
    private val padding = (16 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        addView(signIn)
        actions.addView(Button(context).apply {
            setText(R.string.meetings_find_attendee)
            setOnClickListener { presenter.findAttendee() }
        })
        actions.addView(Button(context).apply {
            setText(R.string.meetings_intervals)
            setOnClickListener { presenter.openIntervals() }
        })
        addView(actions)
        // The scroll view gets zero height and weight 1, so it fills the space left under the
        // buttons.
        addView(ScrollView(context).apply { addView(list) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // Click listeners read presenter only when clicked, so setting it after construction is
        // enough.
        signIn.setOnClickListener { presenter.signIn() }
    }

    fun setPresenter(presenter: MeetingsListPresenter) {
        this.presenter = presenter
    }

    fun showSignIn() {
        signIn.visibility = VISIBLE
        actions.visibility = GONE
        // The rows are removed, so a signed-out state keeps none of the previous profile's
        // meetings on screen.
        list.removeAllViews()
    }

    fun showMeetings(items: List<MeetingsListModel.Item>) {
        signIn.visibility = GONE
        actions.visibility = VISIBLE
        list.removeAllViews()
        if (items.isEmpty()) {
            list.addView(TextView(context).apply { setText(R.string.meetings_empty); setPadding(padding, padding, padding, padding) })
        }
        items.forEach { item -> list.addView(row(item)) }
    }

    fun showError(message: String) {
        toast(context, message)
    }

    private fun row(item: MeetingsListModel.Item): LinearLayout = LinearLayout(context).apply {
        orientation = VERTICAL
        setPadding(padding, padding / 2, padding, padding / 2)
        val meeting = item.meeting
        addView(TextView(context).apply {
            // A meeting without a start time gets no time line.
            val time = meeting.startTime?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it) }
            // listOfNotNull drops a missing time, a null subject and an empty place name, which
            // ifEmpty has turned into null. For example, name Ann, no time, place "Hall A" and no
            // subject gives two lines: Ann, then Hall A.
            text = listOfNotNull(item.name, time, meeting.locationName.ifEmpty { null }, meeting.subject).joinToString("\n")
            setOnClickListener { presenter.open(item) }
        })
        addView(TextView(context).apply {
            // The label is picked by the enum's ordinal, so meetings_statuses must hold a string
            // for each Status in declaration order.
            text = resources.getStringArray(R.array.meetings_statuses)[meeting.status.ordinal]
            // The text colour changes only when AttendeeField gives a colour resource; otherwise
            // the default colour stays.
            AttendeeField(meeting.attendeeId, meeting.status).getColorRes()?.let { setTextColor(ContextCompat.getColor(context, it)) }
        })
        // Only a request that waits for this profile's confirmation gets a Confirm button.
        if (meeting.status == Meeting.Status.NEED_CONFIRMATION) {
            addView(Button(context).apply {
                setText(R.string.meetings_confirm)
                setOnClickListener { presenter.confirm(item) }
            })
        }
        // Every status except cancelled and finished gets Cancel, so a NEED_CONFIRMATION row shows
        // both Confirm and Cancel.
        if (meeting.status != Meeting.Status.CANCELED && meeting.status != Meeting.Status.FINISHED) {
            addView(Button(context).apply {
                setText(R.string.meetings_cancel)
                setOnClickListener { presenter.cancel(item) }
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this)
    }

    override fun onDetachedFromWindow() {
        // Unbinding before the super call disposes of running requests while the view is still
        // attached.
        presenter.unbind()
        super.onDetachedFromWindow()
    }
}
