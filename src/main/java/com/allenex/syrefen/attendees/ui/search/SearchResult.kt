package com.allenex.syrefen.attendees.ui.search

import androidx.paging.PagedList
import com.allenex.syrefen.attendees.data.AttendeeItem

/**
 * What the search screen shows for a query: a hint, a not-found message or the attendees found.
 */
sealed class SearchResult {

    class PlaceholderResult(val text: String) : SearchResult()

    class NotFoundResult(val text: String) : SearchResult()

    class AttendeesResult(val attendees: PagedList<AttendeeItem>) : SearchResult()
}
