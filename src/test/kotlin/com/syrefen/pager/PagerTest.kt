/*
 * Drives PagerView with a PagerPresenter over a fixed list of tabs in a Robolectric activity. Tab
 * is a minimal PagerTab: its page is a TextView showing its name, and its tab view is a
 * PagerTabView bound to a PagerTabPresenter built from its title and badge flows. Model emits the
 * tab list once, and MenuRouter counts navigateToMenu calls. Koin is started with analyticsModule
 * before each test and stopped after it. The tests check that selecting a tab swaps the page and
 * informs a Screen listener, and that back opens the menu. They check that a single tab hides the
 * TabLayout and shows its title in the toolbar, and that a badge hides once its tab is selected.
 * They also check that title and badge flows keep reaching the views after a pager is taken off
 * screen and shown again.
 */
package com.syrefen.pager

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.idleUntil
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PagerTest {

    /**
     * badge defaults to emptyFlow, so the tab shows no badge. title defaults to a single emission
     * of the name.
     */
    private class Tab(val name: String, private val badge: Flow<String> = emptyFlow(), private val title: Flow<String> = flowOf(name)) : PagerTab {
        override fun createView(context: Context): View = TextView(context).apply { text = name }

        /**
         * The presenter is bound to the TabLayout.Tab before the view becomes the tab's
         * customView, and the badge tests look up R.id.badge under that customView.
         */
        override fun createView(context: Context, tab: TabLayout.Tab): View {
            val presenter = PagerTabPresenter(createTitle(context), tabPresenterOptions(context))
            presenter.bindTab(tab)
            return PagerTabView(context).apply {
                setPresenter(presenter)
                tab.customView = this
            }
        }

        override fun createTitle(context: Context) = PagerTab.TitleSource { title }

        override fun tabPresenterOptions(context: Context) = PagerTab.BadgeSource { badge }
    }

    /**
     * pages emits the given list once and then completes.
     */
    private class Model(tabs: List<PagerTab>) : PagerModel(7, "schedule") {
        override val pages = flowOf(tabs)
    }

    private class MenuRouter : Router {
        var menuOpened = 0
        override fun navigateToMenu() {
            menuOpened++
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val router = MenuRouter()

    @Before
    fun setUp() {
        startKoin { modules(analyticsModule) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Attaches the pager and idles the main looper, so the page list has been collected and the
     * tabs built before the view is returned.
     */
    private fun show(vararg tabs: PagerTab): PagerView<PagerPresenter<Model, MenuRouter>> {
        val view = PagerView<PagerPresenter<Model, MenuRouter>>(activity)
        view.presenter = PagerPresenter(activity, Model(tabs.toList()), router)
        activity.setContentView(view)
        ShadowLooper.idleMainLooper()
        return view
    }

    @Test
    fun selectedTabShowsItsPageAndBackOpensTheMenu() {
        val selected = mutableListOf<PagerTab>()
        val view = PagerView<PagerPresenter<Model, MenuRouter>>(activity)
        // Records every tab the view reports as selected, so the test can check which tab the
        // Screen listener was told about.
        view.setTabListener(object : Screen {
            override fun onTabSelected(tab: PagerTab) {
                selected += tab
            }
        })
        view.presenter = PagerPresenter(activity, Model(listOf(Tab("Sessions"), Tab("Favorites"))), router)
        activity.setContentView(view)
        ShadowLooper.idleMainLooper()

        val tabs = view.findViewById<TabLayout>(R.id.pager_view_tabs)
        val content = view.findViewById<ViewShifter>(R.id.pager_view_content)
        assertEquals(2, tabs.tabCount)
        assertEquals(View.VISIBLE, tabs.visibility)
        // The page of the current tab is child 0 of the ViewShifter, so "Sessions" shows first.
        assertEquals("Sessions", (content.getChildAt(0) as TextView).text)

        tabs.getTabAt(1)!!.select()
        // After selecting tab 1, "Favorites" is the page at index 0, and the listener was told
        // about that same tab.
        assertEquals("Favorites", (content.getChildAt(0) as TextView).text)
        assertEquals("Favorites", (selected.last() as Tab).name)

        // Back is handled, returning true, by asking the router for the menu exactly once.
        assertTrue(view.onBackPressed())
        assertEquals(1, router.menuOpened)
    }

    @Test
    fun singleTabShowsItsTitleInPlaceOfTabs() {
        val view = show(Tab("Map"))
        // With one tab the TabLayout is GONE, and the tab's title "Map" goes to the toolbar
        // instead.
        assertEquals(View.GONE, view.findViewById<TabLayout>(R.id.pager_view_tabs).visibility)
        assertEquals("Map", view.findViewById<Toolbar>(R.id.pager_view_toolbar).title)
    }

    @Test
    fun badgeShowsUntilItsTabIsSelected() {
        val view = show(Tab("Chats"), Tab("Meetings", flowOf("3")))
        val tab = view.findViewById<TabLayout>(R.id.pager_view_tabs).getTabAt(1)!!
        val badge = tab.customView!!.findViewById<TextView>(R.id.badge)
        // The badge flow is collected asynchronously, so the test waits for the badge to become
        // visible before reading its text.
        idleUntil(200, 5) { badge.visibility == View.VISIBLE }
        assertEquals("3", badge.text.toString())

        tab.select()
        // Selecting the badged tab hides its badge at once, without idling the looper.
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun titleAndBadgeKeepUpdatingWhenThePagerIsShownAgain() {
        val title = MutableStateFlow("Map")
        val badge = MutableStateFlow("")
        // Both pagers use the same activity, so each later setContentView takes the other pager
        // off screen.
        val map = show(Tab("Map", title = title))
        val meetings = show(Tab("Chats"), Tab("Meetings", badge))

        // The map pager is shown again before its title changes, so "Venue" only arrives if the
        // title flow is still, or again, collected after the pager came back.
        activity.setContentView(map)
        title.value = "Venue"
        val toolbar = map.findViewById<Toolbar>(R.id.pager_view_toolbar)
        idleUntil(200, 5) { toolbar.title == "Venue" }
        assertEquals("Venue", toolbar.title)

        activity.setContentView(meetings)
        // The badge flow starts at an empty string. The "4" set after the pager is shown again
        // must still make the badge visible with that text.
        badge.value = "4"
        val shown = meetings.findViewById<TabLayout>(R.id.pager_view_tabs).getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.badge)
        idleUntil(200, 5) { shown.visibility == View.VISIBLE }
        assertEquals("4", shown.text.toString())
    }
}
