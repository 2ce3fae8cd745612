/*
 * Menu screen view that inflates a toolbar and a grid RecyclerView under the theme given by the
 * menuTheme attribute. Every user action is forwarded to a presenter, which must be assigned
 * before the view attaches or is clicked. The presenter pushes content back through showItems,
 * which sizes the grid and passes items to a composite adapter of modules. The presenter is
 * attached and detached both with the window and with the appear/disappear callbacks.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrefen.links.openLink
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.CompositeAdapter
import com.allenex.syrefen.ui.common.adapter.decorations.ItemMarginDecoration
import com.allenex.syrefen.ui.common.utils.hideView
import com.allenex.syrefen.ui.common.utils.showView
import com.allenex.syrefen.ui.menu.header.MenuHeaderModule
import com.allenex.syrefen.ui.menu.info.AboutModule
import com.allenex.syrefen.ui.menu.info.LinkModule
import com.allenex.syrefen.ui.menu.info.PoweredByModule
import com.allenex.syrefen.ui.menu.items.EventMenuItem
import com.allenex.syrefen.ui.menu.items.EventMenuItemModule
import com.allenex.syrefen.ui.menu.items.MenuApplicationItem
import com.allenex.syrefen.ui.menu.items.MenuApplicationItemModule
import com.allenex.syrefen.ui.menu.items.MenuItem
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import ru.community.kvalter2017.R
import theming.resources.attributes.utils.getResourceId

/**
 * Only the superclass gets the themed wrapper. this.context carries the menu theme, but the bare
 * context used in the click lambdas below is the unthemed constructor argument.
 */
class MenuView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
        ContextThemeWrapper(context, context.getResourceId(R.attr.menuTheme)), attrs, defStyleAttr
), MenuView2, ScreenNamed, ViewLifecycleListener {

    override val screenName = "Menu"

    private val toolbar: Toolbar
    private val recyclerView: RecyclerView
    private val layoutManager: MenuLayoutManager

    private val adapter: MenuAdapter

    /**
     * Accessing it before assignment throws UninitializedPropertyAccessException, so it must be
     * set before attach or any click.
     */
    lateinit var presenter: MenuPresenterContract

    override var selectedItem: MenuItem?
        get() = adapter.getSelection()
        set(value) {
            value?.also(adapter::select) ?: adapter.clearSelection()
        }

    init {
        inflate(this.context, R.layout.v_menu, this)

        toolbar = findViewById(R.id.menu_toolbar)
        // The navigation icon confirms the current selection instead of plainly going back.
        toolbar.setNavigationOnClickListener { presenter.onConfirmSelection() }

        recyclerView = findViewById(R.id.menu_view)

        resources.getDimensionPixelOffset(R.dimen.menu_component_item_margin).also {
            recyclerView.addItemDecoration(ItemMarginDecoration(it))
        }

        val rootAdapter = CompositeAdapter<AdapterItem>()
        layoutManager = MenuLayoutManager(this.context).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Application and event items take one cell and everything else spans the row. For
                // example, with 3 columns a header takes 3 spans and three menu items share one
                // row. layoutManager is read only when the lookup runs, after init has assigned
                // it.
                override fun getSpanSize(position: Int) = when (rootAdapter.getItem(position)) {
                    is MenuApplicationItem, is EventMenuItem -> 1
                    else -> layoutManager.spanCount
                }
            }
        }

        recyclerView.layoutManager = layoutManager

        // With no item animator, item updates redraw without change animations.
        recyclerView.itemAnimator = null

        // Link modules open item.link only when it is non-null.
        adapter = createMenuAdapter(rootAdapter,
                MenuHeaderModule(),
                AboutModule(
                        onReadMoreClick = { item, _ -> item.link?.let { openLink(context, it) } },
                        onMoreCLick = { view ->
                            PopupMenu(context, view).apply {
                                inflate(R.menu.m_send_logs)
                                // Every entry in the popup triggers feedback sending; returning
                                // true marks the click as handled.
                                setOnMenuItemClickListener {
                                    presenter.onSendFeedbackClicked()
                                    true
                                }
                            }.show()
                        }
                ),
                LinkModule { item, _ -> item.link?.let { openLink(context, it) } },
                PoweredByModule { _, _ -> openLink(context, context.getString(R.string.link_syrefen)) },
                EventMenuItemModule { item, _ -> presenter.onItemSelected(item) },
                MenuApplicationItemModule { item, _ -> presenter.onItemSelected(item) }
        )

        recyclerView.adapter = adapter
    }

    override fun showItems(items: List<AdapterItem>, columns: Int) {
        layoutManager.applySpanCount(columns)

        recyclerView.layoutParams.apply {
            // A column width of zero or less falls back to MATCH_PARENT; otherwise the grid is
            // exactly that many pixels wide.
            width = layoutManager.getColumnWidth().let {
                when {
                    it <= 0 -> ViewGroup.LayoutParams.MATCH_PARENT
                    else -> it
                }
            }
        }.also {
            // Reassigning layoutParams makes the RecyclerView request a new layout with the
            // changed width.
            recyclerView.layoutParams = it
        }

        // The adapter's back callback is routed to presenter.onBackPressed.
        adapter.setItems(items) { presenter.onBackPressed() }
    }

    override fun showToolbar() {
        toolbar.showView()
    }

    override fun hideToolbar() {
        toolbar.hideView()
    }

    /**
     * collapse and close only toggle the toolbar: collapse shows it and close hides it.
     */
    override fun collapse() = showToolbar()

    override fun close() = hideToolbar()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The presenter is attached both here and in onViewAppeared, and detached in both matching
        // callbacks.
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
    }

    override fun onViewAppeared() {
        presenter.attachView(this)
        // The view is attached before onViewAppeared, so the presenter has a view when it reacts.
        presenter.onViewAppeared()
    }

    override fun onViewDisappeared() {
        presenter.detachView()
    }
}
