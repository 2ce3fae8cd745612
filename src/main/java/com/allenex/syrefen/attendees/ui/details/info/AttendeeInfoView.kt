/*
 * Shows the attendee info list and its empty state and forwards user taps to the presenter. The
 * presenter is bound when the view appears and unbound when it disappears. The list uses one
 * composite adapter: its modules render headers, field groups, fields and events, and their click
 * callbacks call the presenter with each item's type and value or its event ids. The view tracks
 * at most one action sheet dialog and replaces or dismisses it as sheets come and go.
 */
package com.allenex.syrefen.attendees.ui.details.info

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrefen.view.hideKeyboard
import com.google.android.material.appbar.AppBarLayout
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeEventsAdapterModule
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeFieldsAdapterModule
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeFieldsGroupAdapterModule
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeHeaderAdapterModule
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeSeparatedFieldsAdapterModule
import com.allenex.syrefen.ui.common.adapter.modules.DefaultAdapterModule
import com.allenex.syrefen.ui.common.behaviour.AppBarScrollAware
import com.allenex.syrefen.ui.common.behaviour.setAppBarScrollLocked
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.CompositeAdapter

class AttendeeInfoView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AttendeeInfoViewContract, ViewLifecycleListener,
    AppBarScrollAware {

    /**
     * Must be assigned before the view appears and before any list item can be tapped, since both
     * read it.
     */
    lateinit var presenter: AttendeeInfoPresenterContract

    private val adapter = CompositeAdapter<AdapterItem>()

    private val list: RecyclerView

    private val emptyView: View

    /**
     * The sheet dialog currently on screen, or null. It is cleared by dismissSheet or by that
     * dialog's own dismiss listener.
     */
    private var sheetDialog: Dialog? = null

    init {
        inflate(context, R.layout.attendee_info_view, this)

        list = findViewById(R.id.attendee_info)
        list.layoutManager = LinearLayoutManager(getContext())
        // Click callbacks read the presenter lazily, so it may be assigned after this init block
        // runs.
        list.adapter = adapter.addModules(
            DefaultAdapterModule(),
            AttendeeHeaderAdapterModule(),
            AttendeeFieldsGroupAdapterModule(),
            AttendeeFieldsAdapterModule(
                onFieldClick = { item, _ -> presenter.onFieldClicked(item.type, item.value) }
            ),
            AttendeeSeparatedFieldsAdapterModule(
                onFieldClick = { item, _ -> presenter.onFieldClicked(item.type, item.value) }
            ),
            AttendeeEventsAdapterModule(
                onEventClick = { item, _ -> presenter.onEventClicked(item.eventId, item.scheduleId, item.title) }
            )
        )

        emptyView = findViewById(R.id.attendee_info_empty)
    }

    override fun onViewAppeared() {
        presenter.bind(this)

        hideKeyboard()
    }

    override fun onViewDisappeared() {
        presenter.unbind()

        // Dismissing here keeps a sheet from outliving the screen whose presenter has just been
        // unbound.
        dismissSheet()
    }

    override fun showItems(items: List<AdapterItem>) {
        adapter.setItems(items)
    }

    override fun showSheet(sheet: DialogFactory.ImageSource) {
        // Closes any earlier sheet first, so only the newest one is ever tracked.
        dismissSheet()

        var shown: Dialog? = null
        // The identity check guards the order of dismissals. Suppose sheet A is showing and sheet
        // B arrives: dismissSheet closes A, then B is stored. If A's listener runs after that, it
        // sees that sheetDialog is B, not A, and leaves it alone. Only B's own dismissal clears
        // the field.
        sheet.setOnDismissListener { if (sheetDialog === shown) sheetDialog = null }

        shown = sheet.show(context)
        sheetDialog = shown
    }

    override fun lockAppBarScroll(appBar: AppBarLayout, lock: Boolean) {
        // The app bar is always locked here, whatever is requested
        setAppBarScrollLocked(appBar, true)
    }

    override fun showEmpty() {
        emptyView.visibility = View.VISIBLE
    }

    override fun hideEmpty() {
        emptyView.visibility = View.GONE
    }

    override fun showList() {
        list.visibility = View.VISIBLE
    }

    override fun hideList() {
        list.visibility = View.GONE
    }

    private fun dismissSheet() {
        // The field is cleared here even if the dismiss listener has not run yet.
        sheetDialog?.dismiss()
        sheetDialog = null
    }
}
