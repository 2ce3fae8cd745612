/*
 * Each edit of the query field goes into a relay that the presenter reads through queries(). The
 * presenter is bound on attach and unbound on detach, so searches run only while the view is on
 * screen. Each result either fills the paged list or shows a message, and only one of the two
 * views is visible at a time.
 */
package com.allenex.syrefen.attendees.ui.search

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.pager.AttendeesAdapter
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * The attendee search: a query field and, under it, the attendees found or a message. The
 * [presenter] is bound while the view is attached.
 */
class AttendeesSearchView(context: Context) : LinearLayout(context) {

    /**
     * This must be set before the view is attached, or onAttachedToWindow throws.
     * DefaultAttendeesSearchViewFactory sets it right after construction.
     */
    lateinit var presenter: AttendeesSearchPresenter

    /**
     * Starting with "" lets the presenter get the empty query at once, before any typing.
     */
    private val queries = BehaviorRelay.createDefault("")
    private val messageView: TextView
    private val listView: RecyclerView
    /**
     * The lambdas read presenter only when a row is tapped, so it being unset during construction
     * does no harm.
     */
    private val adapter = AttendeesAdapter({ presenter.onAttendeeClick(it) }, { item, isFavorite -> presenter.onFavoriteChanged(item, isFavorite) })

    init {
        orientation = VERTICAL
        inflate(context, R.layout.attendees_search_view, this)
        messageView = findViewById(R.id.attendees_search_message)
        listView = findViewById(R.id.attendees_search_list)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        // A null Editable becomes "", so the relay never holds null.
        findViewById<EditText>(R.id.attendees_search_query).doAfterTextChanged { queries.accept(it?.toString().orEmpty()) }
    }

    /** The text of the query field, from the current one on. */
    fun queries(): Observable<String> = queries

    fun showResult(result: SearchResult) {
        when (result) {
            is SearchResult.AttendeesResult -> adapter.submitList(result.attendees)
            is SearchResult.PlaceholderResult -> showMessage(result.text)
            is SearchResult.NotFoundResult -> showMessage(result.text)
        }
        // An AttendeesResult shows the list and hides the message; either message result does the
        // opposite.
        val found = result is SearchResult.AttendeesResult
        messageView.visibility = if (found) GONE else VISIBLE
        listView.visibility = if (found) VISIBLE else GONE
    }

    private fun showMessage(text: String) {
        messageView.text = text
        // Submitting null empties the adapter, so results from the previous query do not linger
        // behind the message.
        adapter.submitList(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this)
    }

    override fun onDetachedFromWindow() {
        presenter.unbind()
        super.onDetachedFromWindow()
    }
}
