/*
 * Keeps the list screen's state between its view and EventListModel. Attaching a view loads the
 * list for the current query, each changed query reloads it, and detaching cancels any load in
 * flight.
 */
package com.allenex.syrefen.multievent.ui.list

import android.content.Context
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.errors.getLocalizedError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists the events for the current search query; a new query replaces the running search.
 */
class EventListPresenter(
    private val context: Context,
    private val model: EventListModel,
    private val router: EventListRouter
) {

    private var view: EventListView? = null
    private var loading: Disposable? = null
    /**
     * Starts empty, so the first load searches with an empty query.
     */
    private var query = ""

    fun attachView(view: EventListView) {
        this.view = view
        load()
    }

    fun detachView() {
        loading?.dispose()
        loading = null
        view = null
    }

    fun onQueryChanged(query: String) {
        // Unchanged text, such as the watcher firing again with the same field content, starts no
        // new search.
        if (query == this.query) return
        this.query = query
        load()
    }

    fun onEventClicked(event: EventListItem) {
        router.openEvent(event)
    }

    private fun load() {
        // Disposing the previous search first keeps an older, slower result from replacing the
        // newer one on screen.
        loading?.dispose()
        loading = model.events(query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showEvents(it) }, {
                // On failure the list keeps what it showed, and the error's localized text appears
                // as a toast.
                Logger.error("EventList", "Unable to load events", it)
                router.showToast(it.getLocalizedError(context).toString())
            })
    }
}
