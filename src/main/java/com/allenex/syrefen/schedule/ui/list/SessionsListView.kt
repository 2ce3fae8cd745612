/*
 * Shows sessions list rows in a RecyclerView: day headers and session or advertisement items, each
 * drawn as a padded TextView. The view subscribes to the row stream when attached and passes each
 * list to the adapter on the main thread, where it replaces the previous rows whole. It disposes
 * when detached. Taps on sessions and advertisements go to SessionsListRouter; day headers take no
 * tap.
 */
package com.allenex.syrefen.schedule.ui.list

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.TimeZone

/**
 * A row of a sessions list: a day header or a session or advertisement.
 */
sealed class SessionsListRow {
    data class Day(val date: Date) : SessionsListRow()
    data class Item(val item: SessionItem) : SessionsListRow()
}

/**
 * Shows the rows of [rows] while attached; a tap on a session or advertisement goes to [router].
 */
class SessionsListView(
    context: Context,
    private val rows: Observable<List<SessionsListRow>>,
    private val router: SessionsListRouter
) : RecyclerView(context) {

    private val adapter = Adapter()
    private var disposable: Disposable? = null

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only delivery is moved to the main thread; the stream keeps whatever threads it already
        // uses. Each attach starts a fresh subscription.
        disposable = rows.observeOn(AndroidSchedulers.mainThread()).subscribe { adapter.setRows(it) }
    }

    override fun onDetachedFromWindow() {
        disposable?.dispose()
        disposable = null
        super.onDetachedFromWindow()
    }

    /**
     * One view type for every row: each holder is a bare TextView, and all row-specific content is
     * set in onBindViewHolder.
     */
    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        private var rows: List<SessionsListRow> = emptyList()

        fun setRows(rows: List<SessionsListRow>) {
            this.rows = rows
            // A full refresh with no diffing: every visible row is bound again.
            notifyDataSetChanged()
        }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(TextView(parent.context).apply {
                // 16 dp in pixels, with half of that above and below.
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding / 2, padding, padding / 2)
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            // Sessions' dates are the event's wall clock read as GMT: the same day and time on every device.
            val time = DateFormat.getTimeFormat(view.context).apply { timeZone = TimeZone.getTimeZone("GMT") }
            // The time format is built for every row, headers included, though only session rows
            // use it.
            when (val row = rows[position]) {
                is SessionsListRow.Day -> {
                    view.text = DateFormat.getLongDateFormat(view.context).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(row.date)
                    // Holders are recycled, so clearing the listener matters: a header bound into
                    // a view that last showed a session would otherwise still open that session.
                    view.setOnClickListener(null)
                }
                is SessionsListRow.Item -> when (val item = row.item) {
                    is SessionItem.Session -> {
                        // Up to three lines: time range and title, then location and speakers
                        // joined by " · ", then tag names joined by ", ". A line whose parts are
                        // all missing is dropped, so a session with no location, speakers or tags
                        // shows only the first line.
                        view.text = listOfNotNull(
                            "${time.format(item.startTime)}–${time.format(item.endTime)}  ${item.title}",
                            listOfNotNull(item.location, item.speakers).joinToString(" · ").ifEmpty { null },
                            item.tags.joinToString(", ") { it.name }.ifEmpty { null }
                        ).joinToString("\n")
                        view.setOnClickListener { router.showSession(item) }
                    }
                    is SessionItem.Advertisement -> {
                        view.text = item.title
                        // Advertisements show only their title.
                        view.setOnClickListener { router.showAdvertisement(item) }
                    }
                }
            }
        }
    }
}
