package com.allenex.syrefen.attendees.ui.pager.common

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.pager.AttendeesAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A paged attendee list with its index letters down the right edge; a tap on a letter scrolls to
 * the first attendee under it. Both streams are followed while the view is attached.
 */
class AttendeesListView(
    context: Context,
    private val items: Observable<PagedList<AttendeeItem>>,
    private val index: Observable<SectionIndexer>,
    onClick: (AttendeeItem) -> Unit,
    onCheck: (AttendeeItem, Boolean) -> Unit
) : FrameLayout(context) {

    val adapter = AttendeesAdapter(onClick, onCheck)
    val list = RecyclerView(context)
    val indexBar = LinearLayout(context)
    private val layoutManager = LinearLayoutManager(context)
    private val subscriptions = CompositeDisposable()

    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indexBar.orientation = LinearLayout.VERTICAL
        addView(indexBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscriptions.add(items.observeOn(AndroidSchedulers.mainThread()).subscribe { adapter.submitList(it) })
        subscriptions.add(index.observeOn(AndroidSchedulers.mainThread()).subscribe { showIndex(it) })
    }

    override fun onDetachedFromWindow() {
        subscriptions.clear()
        super.onDetachedFromWindow()
    }

    private fun showIndex(indexer: SectionIndexer) {
        adapter.setSectionIndexer(indexer)
        indexBar.removeAllViews()
        val padding = (4 * resources.displayMetrics.density).toInt()
        adapter.sections.forEachIndexed { section, letter ->
            indexBar.addView(TextView(context).apply {
                text = letter.toString()
                setPadding(padding * 2, 0, padding * 2, 0)
                setOnClickListener { layoutManager.scrollToPositionWithOffset(adapter.getPositionForSection(section), 0) }
            })
        }
    }
}

/**
 * The index of a list from its [letters] and the letter of each row in list order ([rows]).
 */
class AttendeesIndex(private val letters: Array<String>, private val rows: Array<String>) : SectionIndexer {

    override fun getSections(): Array<String> = letters

    /** The first row under the letter. */
    override fun getPositionForSection(section: Int) = maxOf(rows.indexOf(letters[section]), 0)

    /** Throws for a position past the rows, as AttendeesAdapter expects. */
    override fun getSectionForPosition(position: Int) = letters.indexOf(rows[position])
}
