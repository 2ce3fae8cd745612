/*
 * Builds a session's polls tab: the polls component's state supplies one PollSettings, and each of
 * the session's polls is paired with a copy of it that carries that poll's own pollId. The content
 * view subscribes to that list when attached, works on the io scheduler, draws one padded
 * clickable title per poll on the main thread and disposes when detached. A tap records the poll's
 * title through the model, then hands the title and the poll's settings to PollsListener.
 */
package com.allenex.syrefen.schedule.ui.details.polls

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.polls.data.Poll
import com.allenex.syrefen.polls.data.PollSettings
import com.allenex.syrefen.polls.data.PollsState
import com.syrefen.pager.bindTabView
import com.allenex.syrefen.schedule.ui.details.SessionDetailsTab
import com.syrefen.pager.PagerTab
import com.google.android.material.tabs.TabLayout
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Opens a poll.
 */
interface PollsListener {
    fun openPoll(title: String, settings: PollSettings)
}

/**
 * The data of a session's polls tab.
 */
interface PollsModel {
    fun trackPoll(pollName: String)

    /**
     * A Maybe: when it completes empty, polls() emits nothing at all, not even an empty list, and
     * the view stays blank.
     */
    fun pollsState(): Maybe<PollsState>

    fun sessionPolls(): Observable<List<Poll>>
}

/**
 * The session's active polls; choosing one opens it in the event's polls component, with the
 * poll's id handed to the component.
 */
internal class PollsTab(
    private val sessionId: Long,
    private val eventId: Long,
    private val router: PollsListener
) : SessionDetailsTab(SessionDetailsTab.Type.POLLS) {

    override fun createView(context: Context, tab: TabLayout.Tab): View = bindTabView(context, tab)

    override fun createTitle(context: Context): PagerTab.TitleSource = SessionPollsTabTitle(context, eventId)

    /** The polls with the settings to open them; none when the event has no polls component. */
    fun polls(model: PollsModel): Observable<List<Pair<Poll, PollSettings>>> =
        model.pollsState().toObservable().flatMap { state ->
            val settings = state.settings ?: return@flatMap Observable.just(emptyList<Pair<Poll, PollSettings>>())
            // The settings are read once from the state, and every later list of session polls
            // reuses them. Example: properties {a=1} and polls 7 and 9 give {a=1, pollId=7} and
            // {a=1, pollId=9}. Null properties count as empty, and a pollId key already there is
            // replaced.
            model.sessionPolls().map { polls ->
                polls.map { it to settings.copy(properties = settings.properties.orEmpty() + ("pollId" to it.id)) }
            }
        }

    /**
     * Tracking runs before navigation, both on the calling thread.
     */
    fun open(model: PollsModel, poll: Poll, settings: PollSettings) {
        model.trackPoll(poll.title)
        router.openPoll(poll.title, settings)
    }

    override fun createView(context: Context): View {
        // One model per created view, shared by the list subscription and by every tap in it.
        val model = SessionPollsModel(eventId, sessionId)
        return object : LinearLayout(context) {
            private var disposable: Disposable? = null

            init {
                orientation = VERTICAL
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                // Each list clears the column and rebuilds it, so an empty list leaves the tab
                // blank.
                disposable = polls(model)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { polls ->
                        removeAllViews()
                        polls.forEach { (poll, settings) ->
                            addView(TextView(context).apply {
                                text = poll.title
                                val padding = (16 * resources.displayMetrics.density).toInt()
                                setPadding(padding, padding, padding, padding)
                                setOnClickListener { open(model, poll, settings) }
                            })
                        }
                    }
            }

            override fun onDetachedFromWindow() {
                // Disposed before super so no emission adds rows once the view is off screen.
                disposable?.dispose()
                super.onDetachedFromWindow()
            }
        }
    }
}
