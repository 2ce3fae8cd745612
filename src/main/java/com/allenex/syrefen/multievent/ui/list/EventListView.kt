/*
 * Shows the event list under a search field. Each edit of the field and each tapped row go to
 * EventListPresenter, which calls showEvents back with the rows to draw. The view binds the
 * presenter when it joins a window and unbinds it when it leaves.
 */
package com.allenex.syrefen.multievent.ui.list

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.multievent.R

/**
 * The events to choose from, with a search field above them.
 */
class EventListView(context: Context) : LinearLayout(context) {

    /**
     * Must be set before the view joins a window or the search text changes, or the lateinit
     * access throws.
     */
    lateinit var presenter: EventListPresenter

    private val adapter = EventsAdapter()

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.v_event_list, this)

        findViewById<RecyclerView>(R.id.eventListRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@EventListView.adapter
        }

        findViewById<EditText>(R.id.eventListSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty query.
                presenter.onQueryChanged(s?.toString().orEmpty())
            }
        })
    }

    fun showEvents(events: List<EventListItem>) {
        adapter.events = events
        // Redraws every row, because the whole list is replaced.
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        // Cancels the running search, so its result isn't delivered to a view that has left the
        // window.
        presenter.detachView()
        super.onDetachedFromWindow()
    }

    private inner class EventsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var events = emptyList<EventListItem>()

        override fun getItemCount() = events.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(View.inflate(parent.context, R.layout.i_event, null)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val event = events[position]
            // Rows are inflated without a parent and so have no layout params of their own; here
            // each gets full width and the height of its content.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.itemView.findViewById<TextView>(R.id.eventTitle).text = event.title
            // An event without its own color gets 0, which is fully transparent.
            holder.itemView.findViewById<View>(R.id.eventColor).setBackgroundColor(event.color?.toInt() ?: 0)
            // The listener captures the event bound at this position.
            holder.itemView.setOnClickListener { presenter.onEventClicked(event) }
        }
    }
}
