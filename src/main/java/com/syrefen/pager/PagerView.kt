/*
 * Inflates R.layout.v_pager into a vertical toolbar, tab strip and ViewShifter, and keeps the
 * strip and the shown content in step. A selection in the strip goes to selectPage, which asks the
 * pool to show that page. A fling on the shifter selects the neighbouring tab in the strip, so
 * both inputs take the same path. The presenter must be set before the view is attached, because
 * attaching binds it and detaching unbinds it.
 */
package com.syrefen.pager

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.google.android.material.tabs.TabLayout

/**
 * A screen of tabs: a toolbar with the title, the tab strip and the content of the selected tab.
 * The [presenter] is bound while the view is attached.
 */
open class PagerView<P : Presenter<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BackPressHandler, ViewLifecycleListener {

    /**
     * Must be set before the view is attached: onAttachedToWindow reads it, and a lateinit read
     * before assignment throws.
     */
    lateinit var presenter: P

    /**
     * The toolbar is optional in the layout, so with no toolbar the presenter is only stored;
     * assigning null leaves the toolbar's current presenter in place.
     */
    var navigationPresenter: NavigationPresenter? = null
        set(value) {
            field = value
            value?.also { toolbar?.setNavigationPresenter(it) }
        }

    /**
     * Delegates to the shifter, which intercepts flings only while this is true.
     */
    var isSwipeEnabled: Boolean
        get() = shifter.isSwipeEnabled
        set(value) {
            shifter.isSwipeEnabled = value
        }

    private val toolbar: Toolbar?
    private val tabLayout: TabLayout
    private val shifter: ViewShifter
    private val pool: TabViewPool<PagerTab>
    /**
     * Kept only so that setTabs can compare with it; starts empty, so the first non-empty list
     * always rebuilds.
     */
    private var tabs: List<PagerTab> = emptyList()
    private var tabListener: Screen? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.v_pager, this)
        toolbar = findViewById(R.id.pager_view_toolbar)
        tabLayout = findViewById(R.id.pager_view_tabs)
        shifter = findViewById(R.id.pager_view_content)
        pool = TabViewPool(shifter)
        // A fling selects the tab in the strip, not the page; the strip's listener then calls
        // selectPage. A position past either end finds no tab, and getTabAt's null makes it a
        // no-op.
        shifter.swipeListener = { position -> tabLayout.getTabAt(position)?.select() }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun selectPage(position: Int) {
        pool.selectItem(position)
        // The listener hears of the selection only when, after selectItem, the pool's current
        // position equals the requested one.
        if (pool.currentPosition == position) {
            tabListener?.onTabSelected(pool.currentItem)
        }
    }

    /**
     * Rebuilds the tab strip when the tabs change; the selected tab stays selected if it is still
     * there, otherwise the first one is.
     */
    fun setTabs(tabs: List<PagerTab>) {
        // List equality compares elements with equals, so passing equal tabs again skips the
        // rebuild.
        if (this.tabs == tabs) return
        this.tabs = tabs
        pool.setItems(tabs)
        // maxOf turns a negative position from the pool, e.g. -1, into 0, so the first tab is
        // selected.
        tabLayout.setTabs(tabs, maxOf(pool.currentPosition, 0))
    }

    fun showTabs() {
        tabLayout.visibility = VISIBLE
    }

    fun hideTabs() {
        tabLayout.visibility = GONE
    }

    fun setTitle(title: CharSequence) {
        toolbar?.title = title
    }

    fun hideTitle() {
        toolbar?.title = null
    }

    fun setTabListener(listener: Screen) {
        tabListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Unchecked: the compiler can't prove that P accepts a PagerView<P>.
        @Suppress("UNCHECKED_CAST")
        (presenter as Presenter<PagerView<P>>).bind(this)
    }

    override fun onDetachedFromWindow() {
        presenter.unbind()
        super.onDetachedFromWindow()
    }

    /**
     * Always reports the press as handled; the presenter decides where back goes.
     */
    override fun onBackPressed(): Boolean {
        presenter.back()
        return true
    }

    override fun onViewDestroyed() {
        pool.destroyViews()
    }
}
