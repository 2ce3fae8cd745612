package com.allenex.syrefen.attendees.ui.search

import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Searches as the query changes, shows what the [model] finds, opens a found attendee through the
 * [router] and saves the stars set in the results.
 */
class AttendeesSearchPresenter(private val model: SearchModel, private val router: AttendeesSearch.Router) {

    private val subscriptions = CompositeDisposable()

    fun bind(view: AttendeesSearchView) {
        model.trackSearchOpened()
        subscriptions.add(view.queries()
            .distinctUntilChanged()
            .switchMap { model.search(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::showResult) { Logger.error("AttendeesSearch", "Search failed", it) })
    }

    fun unbind() = subscriptions.clear()

    fun onAttendeeClick(item: AttendeeItem) = router.openAttendee(item)

    fun onFavoriteChanged(item: AttendeeItem, isFavorite: Boolean) {
        // Not tied to the view: a star set just before leaving is still saved.
        model.setFavorite(item, isFavorite)
            .subscribe({ model.trackFavorite(item, isFavorite) }, { Logger.error("AttendeesSearch", "Unable to save the favourite", it) })
    }
}
