/*
 * Hides the options menu of the meeting row at an adapter position, and does nothing when no view
 * holder is bound there or its view is not a MeetingItemView.
 */
package com.allenex.syrefen.attendees.ui.details.meetings

import androidx.recyclerview.widget.RecyclerView

private class HideOptionsMenu(private val recyclerView: RecyclerView) :
    (AttendeeMeetingItem, Int) -> Unit {

    override fun invoke(item: AttendeeMeetingItem, position: Int) =
        recyclerView.findViewHolderForAdapterPosition(position)?.itemView.run {
            (this as? MeetingItemView)?.optionsMenuPresenter
        }
            ?.hide() ?: Unit
}
