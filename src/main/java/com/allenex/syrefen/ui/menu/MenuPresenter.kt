/*
 * Drives the menu screen. On attach it loads the items, counts the event items among them and
 * hands both to the view on the main thread. Selections and confirmations are turned into
 * navigator calls, analytics events and notification clearing. Rx work is collected in one
 * CompositeDisposable, which is cleared on both attach and detach. The feedback coroutine runs in
 * a PresenterScope that is cancelled on detach.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.api.content.entities.ReactNativeComponent
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.event.EventComponentReactView
import com.allenex.syrefen.services.event.ProfileEventComponent
import com.allenex.syrefen.services.event.ScheduleEventComponent
import com.allenex.syrefen.ui.presenter.PresenterScope
import com.allenex.syrefen.ui.menu.items.EventMenuItem
import com.allenex.syrefen.ui.menu.items.MenuItem
import com.allenex.syrefen.ui.menu.items.SpecialMenuItems

import com.minyushov.adapter.AdapterItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MenuPresenter(
    private val model: MenuModel2,
    private val router: MenuNavigator
): MenuPresenterContract {

    /**
     * Set once the back item is handled. Nothing in this class resets it, so later selections on
     * this presenter are ignored.
     */
    private var isSelectionLocked = false
    private var view: MenuView2? = null
    private val disposables = CompositeDisposable()
    private val presenterJobHolder = PresenterScope()

    override fun onSendFeedbackClicked() {
        presenterJobHolder.launch {
            try {
                model.sendFeedback()
            } catch (throwable: Throwable) {
                Logger.error("Menu", "Unable to send feedback", throwable)
            }
        }
    }

    override fun onViewAppeared() {
        model.analytics.trackAppeared()
    }

    override fun attachView(view: MenuView2) {
        this.view = view
        // Clearing disposes the previous item subscription and any pending authorization or tag
        // checks, so nothing keeps delivering to an earlier view.
        disposables.clear()

        // Counting is done upstream of observeOn, so only showItems is moved to the main thread.
        val disposable = model.getItems()
            .map(ItemCountMapper.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ItemsConsumer(view), Consumer { throwable ->
                Logger.error("Menu", "Unable to load menu items", throwable)
            })

        disposables.add(disposable)
    }

    override fun detachView() {
        this.view = null
        disposables.clear()
        presenterJobHolder.coroutineContext.cancel()
    }

    override fun onConfirmSelection() {
        // Re-runs the stored item's action without analytics or the lock check. It does nothing
        // when there is no view or no selection.
        view?.selectedItem?.apply(::handleItemAction)
    }

    override fun onBackPressed() {
        // The first back press collapses an open selection, and the next one closes the menu.
        if (view?.selectedItem != null) view?.collapse()
        else view?.close()
    }

    override fun onItemSelected(item: MenuItem) {
        if (isSelectionLocked) return

        if (item is EventMenuItem && !item.component.title.isNullOrEmpty()) {
            val menuItemTitle = item.component.title

            if (menuItemTitle != null) {
                model.analytics.trackMenuItem(menuItemTitle)
                (item.component as? EventComponentReactView)?.run {
                    // A poll is tracked only for POLL react views whose settings params hold a
                    // "pollId". For example, a POLL view without params records just the menu item
                    // event.
                    if (viewType != ReactNativeComponent.ReactViewType.POLL) return@run
                    val pollId = nativeComponent.settings?.params?.get("pollId")
                    if (pollId != null) model.analytics.trackPoll(menuItemTitle)
                }
            }
        }

        // The selection is stored and the view collapsed before the action runs. The lock is set
        // afterwards, so the back item's own action still executes.
        view?.apply {
            selectedItem = item
            collapse()
        }

        handleItemAction(item)
        // Once the back item is chosen, further selections are ignored
        if (SpecialMenuItems.isBackItem(item)) isSelectionLocked = true
    }

    private fun handleItemAction(item: AdapterItem) {
        // EventMenuItem is tested first. An item matching none of the three branches is ignored.
        when {
            item is EventMenuItem -> {
                when (val component = item.component) {
                    is ProfileEventComponent -> handleAuthorizedComponent(component)
                    is ScheduleEventComponent -> handleTaggedComponent(component)
                    else -> router.openComponent(component)
                }
                // The notifications are cleared for every event item, even while an authorization
                // or tag lookup is still pending.
                model.clearNotifications(item.componentId()).subscribeOn(Schedulers.io()).subscribe()
            }

            SpecialMenuItems.isBackItem(item) -> router.goBack()
            SpecialMenuItems.isEventItem(item) -> router.openEvent(model.eventId)
        }
    }

    private fun handleAuthorizedComponent(component: ProfileEventComponent) {
        // The sign-in subscription is also added to disposables, so a later clear disposes it
        // together with this check.
        val disposable = model.isAuthorized()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ authorized ->
                when (authorized) {
                    true -> router.openComponent(component)
                    false -> model.signIn(AuthSource.PROFILE)
                        .subscribe()
                        .let(disposables::add)
                }
            }, { throwable -> Logger.error("Menu", "Unable to check authorization", throwable) })

        disposables.add(disposable)
    }

    private fun handleTaggedComponent(component: ScheduleEventComponent) {
        // A schedule component without a title does nothing, although its notifications are still
        // cleared by the caller.
        val t = component.title ?: return

        when {
            // Components that are not tagged, or that have no tags, open directly without asking
            // the model.
            !component.isTagged || !component.hasTags() ->
                router.openComponent(component)

            else -> {
                val preselectDisposable = model.shouldPreselectTags()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ shouldPreselectTags ->
                        when (shouldPreselectTags) {
                            true -> router.openScheduleTags(component.eventId, component.id().orEmpty())
                            false -> router.openComponent(component)
                        }

                        // The model is refreshed after either navigation choice.
                        model.refresh()
                    }, { throwable -> Logger.error("Menu", "Unable to check tag preselection", throwable) })

                disposables.add(preselectDisposable)
            }
        }
    }

    /**
     * Unpacks the (items, event count) pair into a single showItems call.
     */
    private class ItemsConsumer(
        private val view: MenuView2
    ): Consumer<Pair<List<AdapterItem>, Int>> {

        override fun accept(pair: Pair<List<AdapterItem>, Int>) =
            pair.let { (items, count) -> view.showItems(items, count) }
    }

    /**
     * A stateless mapper, so one shared instance serves every subscription. Five items of which
     * three are EventMenuItem map to (items, 3).
     */
    private class ItemCountMapper: Function<List<AdapterItem>, Pair<List<AdapterItem>, Int>> {

        companion object {
            val instance: Function<List<AdapterItem>, Pair<List<AdapterItem>, Int>> = ItemCountMapper()
        }

        override fun apply(items: List<AdapterItem>): Pair<List<AdapterItem>, Int> =
            items to items.count { item -> item is EventMenuItem }
    }
}
