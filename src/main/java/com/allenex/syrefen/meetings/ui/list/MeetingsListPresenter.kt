/*
 * Binding subscribes to the model's state and starts a server refresh. Every action goes through
 * run, which adds it to the same disposables, so unbind cancels all of them and drops the view.
 * Errors in the state stream are only logged, while errors from actions are shown on the view.
 */
package com.allenex.syrefen.meetings.ui.list

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.logging.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The meetings list: shows the signed-in profile's meetings (refreshed from the server when
 * shown), or a sign-in while nobody is signed in; confirms and cancels them.
 */
internal class MeetingsListPresenter(
    private val model: MeetingsListModel,
    private val navigator: MeetingsListNavigator,
    private val authNavigator: AuthNavigator
) {

    private val disposables = CompositeDisposable()
    private var view: MeetingsListView? = null

    fun bind(view: MeetingsListView) {
        this.view = view
        disposables.add(model.state().observeOn(AndroidSchedulers.mainThread()).subscribe({ state ->
            if (state.signedIn) view.showMeetings(state.items) else view.showSignIn()
        }, { Logger.error("Meetings", it) }))
        // The refresh writes rows to the meetings database that state() reads from, so its results
        // reach the view through that subscription and not through this call.
        run(model.refresh())
    }

    fun unbind() {
        // clear, unlike dispose, leaves the composite usable, so the same presenter can be bound
        // again when the view is attached again.
        disposables.clear()
        view = null
    }

    fun signIn() = run(authNavigator.signIn())

    fun confirm(item: MeetingsListModel.Item) = run(model.confirm(item.meeting.id))

    fun cancel(item: MeetingsListModel.Item) = run(model.cancel(item.meeting.id))

    fun open(item: MeetingsListModel.Item) = navigator.openAttendeeDetails(item.meeting.attendeeId, item.name)

    fun findAttendee() = navigator.openAttendeesSearch()

    fun openIntervals() = navigator.openIntervalsSettings()

    /** A failed request shows its error. */
    private fun run(action: Completable) {
        // The view is looked up when the error arrives, so after unbind the message is dropped.
        disposables.add(action.observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { view?.showError(it.message.orEmpty()) }))
    }
}
