/*
 * Drives the event details screen from model streams and routes user actions. attachView
 * subscribes to the model's event data, caches each value in a BehaviorRelay and renders it, then
 * starts loadEvent in the background. The button handlers read the cached state back from that
 * relay, so they act on the latest data, or wait if none has arrived yet. Rx work runs on the io
 * scheduler and is observed on the Android main thread. detachView drops the view, cancels
 * coroutine children and clears all subscriptions.
 */
package com.allenex.syrefen.multievent.ui.details

import android.content.Context
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.Color
import com.allenex.syrefen.api.exception.isAccessDenied
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.multievent.data.Event
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.services.errors.getLocalizedError
import com.allenex.syrefen.ui.presenter.PresenterScope
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class EventPresenter(
        private val context: Context,
        private val model: EventDetailsModel,
        private val router: EventDetailsRouter,
        private val authNavigator: AuthNavigator
) : EventDetailsPresenter {

    /**
     * Null while detached; render and showError return early then, and onCloseClicked does
     * nothing.
     */
    private var view: EventDetailsView? = null
    /**
     * Handle to the in-flight loadEvent subscription; it is reset to null when the load completes
     * or fails, so back or detach only dispose a load that is still running.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Holds the eventData, registration and open-event subscriptions; clear() in detachView
     * disposes them but keeps the container usable for a later attachView.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Coroutine scope for the not-interested and get-notified actions; only its children are
     * cancelled on detach.
     */
    private val scope = PresenterScope()

    /**
     * Keeps the latest EventData; firstElement() on it yields the current value at once, or waits
     * for the first one to arrive.
     */
    private val stateRelay = BehaviorRelay.create<EventData>()

    override fun attachView(view: EventDetailsView) {
        this.view = view

        // The relay is fed before render, so button handlers see the state even when render
        // returns early; a model error is only logged and adds no state.
        val disposable = model.eventData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { stateRelay.accept(it) }
                .subscribe(this::render, LoadErrorLogger)

        disposables.add(disposable)
        startLoading()
    }

    override fun detachView() {
        view = null
        // cancelChildren stops running actions without cancelling the scope itself, so later
        // clicks can still launch.
        scope.coroutineContext.cancelChildren()
        disposables.clear()
        // The pending load sits outside the composite, so it has to be disposed separately.
        loadDisposable?.dispose()
        loadDisposable = null
    }

    override fun onBackPressed(): Boolean {
        // A pending load is dropped before navigating; the router's answer is returned as whether
        // back was handled.
        loadDisposable?.dispose()
        loadDisposable = null

        return router.goBack()
    }

    /**
     * Each EventButton subclass maps to one handler; OpenEvent carries the title that is passed on
     * to the router.
     */
    override fun onButtonClicked(button: EventButton) {
        when (button) {
            is EventButton.Register        -> onRegisterClicked()
            is EventButton.OpenEvent       -> openEvent(button.title)
            is EventButton.Close           -> onCloseClicked()
        }
    }

    override fun onNotInterestedClicked() {
        // Fire and forget; the call is cancelled if the view detaches before it finishes.
        scope.launch { model.notInterested() }
    }

    override fun onGetNotifiedClicked() {
        scope.launch { model.getNotified() }
    }

    private fun onCloseClicked() {
        view?.close()
    }

    private fun startLoading() {
        // Success and failure both only clear the handle; a load error is neither logged nor
        // shown.
        loadDisposable = model.loadEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadDisposable = null }, { loadDisposable = null })
    }

    // Signs the user in, opens the attendee or event info, or falls back to the event's menu.
    private fun onRegisterClicked() {
        // Hidden as soon as the click arrives, before the registration checks run.
        view?.hideLocation()

        // Case table on (isSignedIn, registrationAvailable): (false, true) signs in; (true, any)
        // checks the profile; (false, false) opens the menu. loadRegistration must complete before
        // the flag is read.
        disposables.add(stateRelay.firstElement()
                .flatMapCompletable { state ->
                    model.loadRegistration()
                            .andThen(model.registrationAvailable())
                            .subscribeOn(Schedulers.io())
                            .flatMapCompletable { showRegistration ->
                                if (state.isSignedIn.not() && showRegistration) {
                                    authNavigator.signIn()
                                } else if (state.isSignedIn) {
                                    model.profile()
                                            .flatMap { profile -> model.attendeeInfoVisible().map(AttendeeInfoFilter(profile)) }
                                            .flatMapCompletable { showAttendeeInfo ->
                                                if (showAttendeeInfo) {
                                                    // subscribeOn(mainThread) makes the router call run
                                                    // on the main thread even though the surrounding
                                                    // chain was started on io.
                                                    Completable.fromAction(router::openAttendeeInfo).subscribeOn(AndroidSchedulers.mainThread())
                                                } else {
                                                    Completable.fromAction(router::openEventInfo).subscribeOn(AndroidSchedulers.mainThread())
                                                }
                                            }
                                            .onErrorResumeNext { throwable ->
                                                if (throwable.isAccessDenied()) {
                                                    // Access denied while signed in: re-check
                                                    // registration, then sign in if it is available, or
                                                    // else open the event's menu.
                                                    model.registrationAvailable()
                                                            .flatMapCompletable { showRegistration ->
                                                                if (showRegistration) {
                                                                    authNavigator.signIn()
                                                                } else {
                                                                    Completable.fromAction(router::openMenu).subscribeOn(AndroidSchedulers.mainThread())
                                                                }
                                                            }
                                                } else {
                                                    // Any other error passes through to showError.
                                                    Completable.error(throwable)
                                                }
                                            }
                                } else {
                                    // Signed out with no registration available, so open the
                                    // event's menu.
                                    Completable.fromAction(router::openMenu).subscribeOn(AndroidSchedulers.mainThread())
                                }
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction, Consumer { showError(it) }))
    }

    /**
     * Applies one EventData to the view in a fixed order. Dates, description and actions are shown
     * or hidden on every render, while location and colour are only ever shown.
     */
    private fun render(state: EventData) {
        val event = state.event

        val view = view ?: return

        view.setTitle(event.title)
        showLocation(view, event.location, event.color)
        view.showEvent(event)
        showDates(view, event)
        // The event's own description feeds showDescriptionText or hideDescription, then the
        // state's CharSequence description always goes to showDescription.
        showDescription(view, event.description)
        view.showDescription(state.description)
        showActions(view, state.actions)
    }

    /**
     * Location wins over colour: a non-empty location shows the location; a null or empty location
     * with a colour shows the colour; with neither, nothing is called and the previous display
     * stays.
     */
    private fun showLocation(view: EventDetailsView, location: String?, color: Color?) {
        if (location != null && location.isNotEmpty()) {
            view.showLocation(location)
        } else if (color != null) {
            view.showColor(color)
        }
    }

    private fun showDates(view: EventDetailsView, event: Event) {
        val startDate = event.startDate
        val endDate = event.endDate

        // Both dates are needed: a start without an end hides the dates just as isDatesHidden
        // does.
        if (event.isDatesHidden || startDate == null || endDate == null) {
            view.hideDates()
        } else {
            view.showDates(startDate, endDate)
            // showContent is also called by showDescription when text exists; it is never called
            // when the dates are hidden and the event description is null.
            view.showContent()
        }
    }

    private fun showDescription(view: EventDetailsView, description: String?) {
        if (description != null) {
            view.showDescriptionText(description)
            view.showContent()
        } else {
            view.hideDescription()
        }
    }

    private fun showActions(view: EventDetailsView, actions: List<EventButton>) {
        // Cleared first so buttons from an earlier render never pile up with the new list.
        view.clearActions()

        if (actions.isNotEmpty()) {
            view.showActions(actions)
        } else {
            view.hideActions()
        }
    }

    private fun openEvent(title: String) {
        // Reads the cached event rather than querying the model, so the url comes from the most
        // recently received state.
        val disposable = stateRelay.firstElement()
                .map(StateToEventMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The event url is passed on. With no url, nothing opens.
                    it.url?.let { event -> router.openEvent(event, title) }
                })

        disposables.add(disposable)
    }

    private fun showError(e: Throwable) {
        // Logged even when detached; the user sees the message only if a view is attached.
        Logger.error(TAG, "Unable to open event", e)

        val view = view ?: return

        // The localized error text replaces the subtitle.
        val subtitle = e.getLocalizedError(context)

        with(view) {
            hideSubtitle()
            showSubtitle(subtitle)
        }
    }

    /**
     * Completion needs no handling: the outcome is the navigation or sign-in performed inside the
     * chain.
     */
    private object NoOpAction : Action {
        override fun run() {}
    }

    /**
     * Used for eventData failures, which are logged and otherwise not shown.
     */
    private object LoadErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.error(TAG, "Unable to load event", e)
        }
    }

    private object StateToEventMapper : Function<EventData, Event> {
        override fun apply(it: EventData): Event = it.event
    }

    // Attendee info is shown only when the profile has non-empty personal info to show (the
    // stored profile keeps no name of its own).
    private class AttendeeInfoFilter(private val profile: ProfileEntity) : Function<Boolean, Boolean> {
        /**
         * Examples: flag true with personalInfo null or empty gives false; flag true with
         * non-empty personalInfo gives true; flag false always gives false.
         */
        override fun apply(showAttendeeInfo: Boolean): Boolean {
            return showAttendeeInfo && (profile.personalInfo?.isNotEmpty() ?: false)
        }
    }

    companion object {
        /**
         * Log tag shared by the load error logger and showError.
         */
        private const val TAG = "EventPresenter"
    }
}
