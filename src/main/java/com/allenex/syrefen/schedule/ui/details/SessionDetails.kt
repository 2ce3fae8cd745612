/*
 * Builds the session details screen from a model and a favourite interactor. While the view is
 * attached, it follows the model's details stream. Each state updates the header, and a changed
 * list of non-null tabs replaces the tabs, opens the info tab and shows the tab strip only for
 * more than one tab. Selecting a tab puts a newly created view for it into the content area and
 * reports the tab to the model. The favourite toggle follows the interactor's stream and sends
 * clicks back, reverting on failure.
 */
package com.allenex.syrefen.schedule.ui.details

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ToggleButton
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.ui.details.info.SessionInfoRouter
import com.allenex.syrefen.schedule.ui.details.polls.PollsListener
import com.allenex.syrefen.schedule.ui.details.questions.AttendeeClickListener
import com.allenex.syrefen.services.favorites.FavoriteEntityInteractorSession
import com.allenex.syrefen.ui.common.widget.TabSelectionListener
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Makes the routers of the session details tabs.
 */
interface RouterFactory {
    fun attendeeNavigator(): AttendeeClickListener

    fun infoNavigator(): SessionInfoRouter

    fun pollNavigator(): PollsListener
}

/**
 * Makes the sign-in behaviour of a tab that needs the attendee signed in.
 */
interface AuthBehaviourFactory {
    fun create(authSource: AuthSource): NavigatorBehaviour
}

/**
 * The session details screen: the header with the session's image, title and tabs, a favourite
 * toggle and the selected tab's content.
 */
object SessionDetails {

    interface ViewFactory {
        fun create(
            context: Context,
            eventId: Long,
            entityId: Long,
            title: String,
            detailsFactory: RouterFactory,
            authNavigationFactory: AuthBehaviourFactory,
            favoriteEntityInteractor: FavoriteEntityInteractorSession
        ): View
    }

    internal class DefaultViewFactory : ViewFactory {
        override fun create(
            context: Context,
            eventId: Long,
            entityId: Long,
            title: String,
            detailsFactory: RouterFactory,
            authNavigationFactory: AuthBehaviourFactory,
            favoriteEntityInteractor: FavoriteEntityInteractorSession
        ): View = SessionDetailsView(
            context, title,
            SessionDetailsModel(entityId, eventId, detailsFactory, authNavigationFactory),
            favoriteEntityInteractor
        )
    }

    /**
     * Subscriptions live only between attach and detach, and clear (unlike dispose) lets a
     * reattached view subscribe again.
     */
    internal class SessionDetailsView(
        context: Context,
        title: String,
        private val model: SessionDetailsContract,
        private val favorite: FavoriteEntityInteractorSession
    ) : LinearLayout(context) {

        val header = SessionDetailsHeaderView(context)
        val favoriteToggle = ToggleButton(context).apply {
            textOn = context.getString(R.string.schedule_favorite_on)
            textOff = context.getString(R.string.schedule_favorite_off)
            isChecked = false
        }
        val content = FrameLayout(context)
        /**
         * The tabs are replaced only when a state's non-null tabs differ, so an unchanged list
         * does not reset the selected tab.
         */
        var tabs: List<SessionDetailsTab> = emptyList()
            private set
        private val disposables = CompositeDisposable()

        init {
            orientation = VERTICAL
            header.setTitle(title)
            addView(header)
            addView(favoriteToggle)
            // With zero height and weight 1, the content takes whatever height the header and
            // toggle leave.
            addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            header.setTabSelectionListener(object : TabSelectionListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            })
            favoriteToggle.setOnClickListener {
                // ToggleButton has already flipped isChecked before the click listener runs, so
                // checked is the state the user wants. On error the toggle is set back to its
                // opposite.
                val checked = favoriteToggle.isChecked
                disposables.add(favorite.setFavorite(checked).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { favoriteToggle.isChecked = !checked }))
            }
        }

        fun showTab(position: Int) {
            // A position outside the current tabs is ignored, for example a selection that arrives
            // before the first state has set any tabs.
            val tab = tabs.getOrNull(position) ?: return
            content.removeAllViews()
            content.addView(tab.createView(context))
            // An empty title is reported when the tab strip has no tab at this position.
            model.trackTab(tab.type, header.getTabLayout().getTabAt(position)?.text?.toString().orEmpty())
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            disposables.add(model.observeSessionDetails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    header.setSession(state.session)
                    // filterNotNull drops the null tabs in the state's list.
                    val shown = state.tabs.filterNotNull()
                    if (shown != tabs) {
                        tabs = shown
                        // The info tab is the one to open with.
                        val info = shown.indexOfFirst { it.type == SessionDetailsTab.Type.INFO }.coerceAtLeast(0)
                        // When there is no info tab, indexOfFirst returns -1, which is raised to
                        // 0, so the first tab opens.
                        header.setTabs(shown, info)
                        if (shown.size > 1) header.showTabLayout() else header.hideTabLayout()
                    }
                })
            // Setting isChecked from this stream does not fire the click listener, so stream
            // updates are not written back.
            disposables.add(favorite.observeFavorite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { favoriteToggle.isChecked = it })
        }

        override fun onDetachedFromWindow() {
            // Clearing before super disposes the subscriptions, so no result still on its way
            // reaches the view after it leaves the window.
            disposables.clear()
            super.onDetachedFromWindow()
        }
    }
}
