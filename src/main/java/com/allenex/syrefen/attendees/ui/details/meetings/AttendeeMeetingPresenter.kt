package com.allenex.syrefen.attendees.ui.details.meetings

import com.allenex.syrefen.api.exception.toMeetingsException
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CANCEL_MEETING
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CHAT_MESSAGE
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.ui.common.options.OptionItem
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The meeting tab: shows the meetings with the attendee (refreshed from the server when shown),
 * asks for a meeting (signing in first when nobody is), confirms and cancels.
 */
class AttendeeMeetingPresenter(
    private val eventId: Long,
    private val attendeeId: Long,
    private val meetings: AttendeeMeetingModel,
    private val router: AttendeeMeetingRouter,
    private val authNavigator: AuthNavigator
) {

    private val disposables = CompositeDisposable()

    private var view: AttendeeMeeting.View? = null

    fun bind(view: AttendeeMeeting.View) {
        this.view = view

        disposables.add(meetings.getMeetings().observeOn(AndroidSchedulers.mainThread()).subscribe({ items ->
            view.showMeetings(items)
            // A new meeting can be asked for once the earlier ones are over.
            view.setRequestVisible(items.none { it.meeting.status in LIVE })
        }, { Logger.error(TAG, it) }))

        disposables.add(meetings.refresh().subscribe({}, { Logger.error(TAG, it) }))
    }

    fun unbind() {
        disposables.clear()
        view = null
    }

    fun onRequestClicked() = run(
        meetings.isSignedIn().flatMapCompletable { if (it) meetings.requestMeeting() else authNavigator.signIn() }
    )

    fun onConfirmClicked(item: AttendeeMeetingItem) = run(meetings.confirmMeeting(item.meeting))

    fun onOptionSelected(option: OptionItem, item: AttendeeMeetingItem) {
        when (option) {
            CHAT_MESSAGE -> router.openChat(eventId, attendeeId)
            CANCEL_MEETING -> run(meetings.cancelMeeting(item.meeting))
        }
    }

    /** A refused request shows the server's reason when it names one. */
    private fun run(action: Completable) {
        disposables.add(action.observeOn(AndroidSchedulers.mainThread()).subscribe({}, {
            Logger.error(TAG, it)
            view?.showError(it.toMeetingsException?.message)
        }))
    }

    private companion object {
        const val TAG = "AttendeeMeeting"
        val LIVE = setOf(Meeting.Status.NEED_CONFIRMATION, Meeting.Status.WAIT_CONFIRMATION, Meeting.Status.CONFIRMED)
    }
}
