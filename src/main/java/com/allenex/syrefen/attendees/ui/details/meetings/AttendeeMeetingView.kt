/*
 * Shows the signed-in profile's meetings with one attendee: a list inflated from a layout, an
 * empty text, and a request button. Attaching binds the presenter and subscribes to the option
 * entries; detaching unbinds, disposes the subscription and closes any open row menus. presenter
 * and optionsModel must be set before the view is attached, and presenter before the request
 * button is tapped.
 */
package com.allenex.syrefen.attendees.ui.details.meetings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.ui.common.options.OptionItem
import com.allenex.syrefen.ui.common.options.OptionsModel
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule
import com.minyushov.adapter.CompositeAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The meeting tab's content: the meetings with the attendee, each with its options menu, and the
 * button that asks for a meeting. The presenter is bound while the view is attached.
 */
class AttendeeMeetingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AttendeeMeeting.View {

    /**
     * Lateinit: reading it before assignment, on attach or a request tap, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: AttendeeMeetingPresenter

    /** Handed on by the tab from the screen that opened the attendee. */
    lateinit var meetingsPresenter: MeetingsPresenter

    /** The entries of the rows' options menus. */
    lateinit var optionsModel: OptionsModel

    private val adapter = CompositeAdapter<AdapterItem>()

    private val list: RecyclerView

    private val emptyView: View

    private val requestButton: View

    /**
     * The latest entries from optionsModel; rows read them through a lambda, so a menu opened
     * after an update shows the new entries without rebinding.
     */
    private var options: List<OptionItem> = emptyList()

    private var optionsSubscription: Disposable? = null

    init {
        inflate(context, R.layout.attendee_meeting_view, this)

        list = findViewById(R.id.attendee_meeting_list)
        list.layoutManager = LinearLayoutManager(getContext())
        list.adapter = adapter.addModules(MeetingsModule())

        emptyView = findViewById(R.id.attendee_meeting_empty)
        requestButton = findViewById(R.id.attendee_meeting_request)
        // The tap is forwarded as is; the presenter decides whether to request a meeting or sign
        // in first.
        requestButton.setOnClickListener { presenter.onRequestClicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // bind subscribes to the meetings and starts a server refresh, so each attach loads again.
        presenter.bind(this)
        optionsSubscription = optionsModel.getOptions()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ options = it }, { Logger.error("AttendeeMeeting", it) })
    }

    /** Closes any open options menu so its actions can't run after the presenter is unbound. */
    override fun onDetachedFromWindow() {
        presenter.unbind()
        optionsSubscription?.dispose()
        // Only rows currently laid out as children are reached; a reused row closes its own menu
        // when it is bound again.
        for (index in 0 until list.childCount) {
            (list.getChildAt(index) as? MeetingItemView)?.optionsMenuPresenter?.hide()
        }
        super.onDetachedFromWindow()
    }

    override fun showMeetings(items: List<AttendeeMeetingItem>) {
        adapter.setItems(items)
        // An empty list shows the empty view in place of the list; the request button is set
        // separately by the presenter.
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setRequestVisible(visible: Boolean) {
        requestButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(message: String?) {
        // A null message, when the server named no reason, falls back to the generic failure text.
        Toast.makeText(context, message ?: context.getString(R.string.attendee_meeting_failed), Toast.LENGTH_LONG).show()
    }

    private inner class MeetingsModule : AdapterModule<AttendeeMeetingItem, RecyclerView.ViewHolder>() {

        override fun isModuleItem(item: AdapterItem) = item is AttendeeMeetingItem

        /**
         * The anonymous subclass exists only because RecyclerView.ViewHolder is abstract.
         */
        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(MeetingItemView(parent.context)) {}

        /**
         * The options are passed as a lambda so the menu uses the entries current at tap time;
         * presenter::… are bound references, taken from the presenter at bind time.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: AttendeeMeetingItem) =
            (holder.itemView as MeetingItemView).bind(item, { options }, presenter::onConfirmClicked, presenter::onOptionSelected)
    }
}
