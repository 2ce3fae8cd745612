package com.allenex.syrefen.attendees.pager

import android.widget.SectionIndexer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A paged attendee list whose index letters come from a [SectionIndexer] set once the index is
 * loaded.
 */
abstract class BaseAttendeesAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    PagedListAdapter<T, VH>(diffCallback) {

    abstract fun setSectionIndexer(indexer: SectionIndexer)
}
