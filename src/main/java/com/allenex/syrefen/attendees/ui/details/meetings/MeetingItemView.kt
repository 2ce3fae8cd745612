/*
 * Renders one meeting row in code: a bold status line, the details text, and a row with confirm
 * and options buttons. bind fills these from an AttendeeMeetingItem and wires the clicks to the
 * host's callbacks; the nested OptionsMenuPresenter owns the row's popup so the host view can
 * close it. The status text is looked up by the status's ordinal in a string array, so the array's
 * order must follow Meeting.Status.
 */
package com.allenex.syrefen.attendees.ui.details.meetings

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CANCEL_MEETING
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CHAT_MESSAGE
import com.allenex.syrefen.meetings.data.Meeting.Status
import com.allenex.syrefen.ui.common.options.OptionItem

/**
 * A meeting with the attendee: its status over its day, time and place, a confirm button while
 * the attendee waits for the answer, and the options menu of a meeting that isn't over.
 */
class MeetingItemView(context: Context) : LinearLayout(context) {

    private val statusView = TextView(context)
    private val detailsView = TextView(context)
    private val confirmButton = Button(context)
    private val optionsButton = Button(context)

    val optionsMenuPresenter = OptionsMenuPresenter(optionsButton)

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        orientation = VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(padding, padding / 2, padding, padding / 2)
        statusView.setTypeface(null, Typeface.BOLD)
        confirmButton.setText(R.string.meetings_confirm)
        optionsButton.setText(R.string.attendee_meeting_options)
        addView(statusView)
        addView(detailsView)
        addView(LinearLayout(context).apply {
            addView(confirmButton)
            addView(optionsButton)
        })
    }

    fun bind(
        item: AttendeeMeetingItem,
        options: () -> List<OptionItem>,
        onConfirm: (AttendeeMeetingItem) -> Unit,
        onOption: (OptionItem, AttendeeMeetingItem) -> Unit
    ) {
        // A reused row may still have the previous meeting's menu open; closing it keeps that menu
        // from acting on the new item.
        optionsMenuPresenter.hide()
        val status = item.meeting.status
        // E.g. a status with ordinal 2 shows the array's third string; an array shorter than the
        // enum throws ArrayIndexOutOfBoundsException.
        statusView.text = resources.getStringArray(R.array.meetings_statuses)[status.ordinal]
        detailsView.text = item.details
        // Confirm shows only for NEED_CONFIRMATION; options hide for CANCELED and FINISHED and
        // show for every other status.
        confirmButton.visibility = if (status == Status.NEED_CONFIRMATION) View.VISIBLE else View.GONE
        confirmButton.setOnClickListener { onConfirm(item) }
        optionsButton.visibility = if (status == Status.CANCELED || status == Status.FINISHED) View.GONE else View.VISIBLE
        // options() runs at tap time, so the menu lists the entries current then.
        optionsButton.setOnClickListener { optionsMenuPresenter.show(options()) { onOption(it, item) } }
    }

    /**
     * The options menu of the row, a popup at its options button; one is open at a time.
     */
    class OptionsMenuPresenter(private val anchor: View) {

        private var popup: PopupMenu? = null

        fun show(options: List<OptionItem>, onSelected: (OptionItem) -> Unit) {
            // Closing the earlier popup first keeps at most one open per row.
            hide()
            popup = PopupMenu(anchor.context, anchor).apply {
                // The index serves as both item id and order, so a click maps back by indexing the
                // same list, e.g. item id 1 selects options[1].
                options.forEachIndexed { index, option -> menu.add(0, index, index, titleOf(option)) }
                setOnMenuItemClickListener { onSelected(options[it.itemId]); true }
                // Clearing on dismiss keeps no reference to a popup the user already closed.
                setOnDismissListener { popup = null }
                show()
            }
        }

        fun hide() {
            popup?.dismiss()
            popup = null
        }

        /**
         * Only the two AttendeeOption values have titles; any other OptionItem in the entries
         * throws when the menu opens.
         */
        private fun titleOf(option: OptionItem): Int = when (option) {
            CHAT_MESSAGE -> R.string.attendee_meeting_chat
            CANCEL_MEETING -> R.string.meetings_cancel
            else -> throw IllegalArgumentException("No title for $option")
        }
    }
}
