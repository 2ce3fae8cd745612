/*
 * Checks that MenuView lists the given adapter items, hands taps on menu items to its presenter,
 * and drops a selection whose item disappears. A Koin context holding a DynamicValuesManager is
 * started in init, before any view exists. It is stopped after each test, since a second startKoin
 * while one is running fails. The shown helper attaches a recording presenter, passes the items,
 * and measures and lays out the view at a fixed size so the RecyclerView creates its rows before
 * the test reads them.
 */
package com.allenex.syrefen.ui.menu

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.api.content.entities.ScheduleComponent
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.fake
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.ScheduleEventComponent
import com.allenex.syrefen.ui.menu.items.EventMenuItem
import com.allenex.syrefen.ui.menu.items.MenuApplicationItem
import com.allenex.syrefen.ui.menu.items.MenuItem
import com.allenex.syrefen.ui.menu.separator.MenuSeparatorItem
import com.syrefen.ui.dynamic.DynamicValuesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
class MenuViewTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    init {
        startKoin {
            androidContext(context)
            modules(module {
                // DynamicValuesManager is the only binding; it is built from the app config with
                // faked strings provider and events manager.
                single { DynamicValuesManager(AppConfig.appColor, AppConfig.appTheme, fake<AppStringsProvider>(), fake<EventsManager>(), emptyMap()) }
            })
        }
    }

    /** Records what the view asks of its presenter. */
    private class Presenter : MenuPresenterContract {
        /**
         * Items in the order the view handed them over.
         */
        val selected = mutableListOf<MenuItem>()
        /**
         * Counts onBackPressed calls; the second test expects exactly one.
         */
        var backs = 0
        override fun attachView(view: MenuView2) {}
        override fun detachView() {}
        override fun onViewAppeared() {}
        override fun onItemSelected(item: MenuItem) { selected += item }
        override fun onConfirmSelection() {}
        override fun onBackPressed() { backs++ }
        override fun onSendFeedbackClicked() {}
    }

    /**
     * Badge.from(2) gives the item a badge, which the first test expects to be visible.
     */
    private val schedule = EventMenuItem("Schedule", ScheduleEventComponent(7L, ScheduleComponent(id = "s", title = "Schedule")), Badge.from(2))
    /**
     * Its title comes from R.string.menu_exit, which the first test compares with the bound text.
     */
    private val exit = MenuApplicationItem(MenuApplicationItem.Type.EXIT, null, R.string.menu_exit, R.drawable.icon_exit_32)

    private fun shown(items: List<com.minyushov.adapter.AdapterItem>, presenter: Presenter): Pair<MenuView, RecyclerView> {
        val view = MenuView(context).apply { this.presenter = presenter }
        view.showItems(items, 1)
        // RecyclerView adds its rows during layout, so the view is measured and laid out at 720 by
        // 1280 before the list is read.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 1280)
        // The list is looked up by R.id.menu_view inside the menu view just built.
        return view to view.findViewById(R.id.menu_view)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun showsTheComponentsAndTheAppItemsAndHandsTheTappedOneToThePresenter() {
        val presenter = Presenter()
        val (_, list) = shown(listOf(schedule, MenuSeparatorItem(), exit), presenter)

        // The separator takes the middle row, so the exit item is child 2.
        assertEquals(3, list.childCount)
        val first = list.getChildAt(0)
        assertEquals("Schedule", first.findViewById<TextView>(R.id.menu_item_title).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.menu_item_badge).visibility)
        assertEquals(context.getString(R.string.menu_exit), list.getChildAt(2).findViewById<TextView>(R.id.menu_item_title).text.toString())

        // Both the component item and the application item should reach onItemSelected; the
        // separator row is never clicked.
        first.performClick()
        list.getChildAt(2).performClick()

        assertEquals(listOf<MenuItem>(schedule, exit), presenter.selected)
    }

    @Test
    fun theSelectionIsDroppedWithABackWhenItsItemLeavesTheMenu() {
        val presenter = Presenter()
        val (view, _) = shown(listOf(schedule, exit), presenter)
        view.selectedItem = schedule

        // Showing the same items again keeps the selected item, so no back is sent.
        view.showItems(listOf(schedule, exit), 1)
        assertEquals(0, presenter.backs)

        // Once schedule is missing from the list, the view calls onBackPressed once and clears
        // selectedItem.
        view.showItems(listOf(exit), 1)
        assertEquals(1, presenter.backs)
        assertEquals(null, view.selectedItem)
    }
}
