/*
 * Builds a fixed column once: a colour strip, title, subtitle, dates, location, description,
 * action buttons, and the two fixed buttons. The column stays invisible until the presenter calls
 * showEvent or showContent. The presenter drives the screen through the view methods: each show
 * fills in a view and makes it visible, and each hide collapses it. Attaching to a window attaches
 * the presenter, which must be set first, and detaching detaches it. showEvent stores the event's
 * zone, which showDates later uses.
 */
package com.allenex.syrefen.multievent.ui.details

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.allenex.syrefen.Color
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.multievent.R
import com.allenex.syrefen.multievent.data.Event
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The event details screen: title, dates, location, description and the event's buttons, with
 * "not interested" and "get notified" below them.
 */
class EventDetailsScreen(context: Context) : ScrollView(context), EventDetailsView, BackPressHandler {

    private lateinit var presenter: EventDetailsPresenter
    /**
     * Set by showEvent. While it is null, dates are formatted in the device's zone.
     */
    private var timeZone: TimeZone? = null

    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val colorView = View(context)
    private val titleView = TextView(context).apply { textSize = 24f }
    private val subtitleView = TextView(context)
    private val datesView = TextView(context)
    private val locationView = TextView(context)
    private val descriptionView = TextView(context)
    private val actionsView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val notInterestedButton = Button(context).apply { setText(R.string.event_not_interested) }
    private val getNotifiedButton = Button(context).apply { setText(R.string.event_get_notified) }

    init {
        listOf(colorView, titleView, subtitleView, datesView, locationView, descriptionView, actionsView,
                notInterestedButton, getNotifiedButton).forEach { content.addView(it) }
        // The strip is full width and 8 raw pixels high, not scaled by screen density.
        colorView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8)
        addView(content)
        // INVISIBLE rather than GONE, so the column still takes up its space while hidden.
        content.visibility = View.INVISIBLE
        notInterestedButton.setOnClickListener { presenter.onNotInterestedClicked() }
        getNotifiedButton.setOnClickListener { presenter.onGetNotifiedClicked() }
    }

    fun setPresenter(presenter: EventDetailsPresenter) {
        this.presenter = presenter
    }

    fun setTheme(theme: Theme) {
        val textColor = theme.getColor(context)
        // Only the text views take the theme colour; the buttons keep their own.
        listOf(titleView, subtitleView, datesView, locationView, descriptionView).forEach { it.setTextColor(textColor) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        presenter.detachView()
        super.onDetachedFromWindow()
    }

    /**
     * The presenter's answer is passed on unchanged, so the presenter decides whether the back
     * press is consumed.
     */
    override fun onBackPressed(): Boolean = presenter.onBackPressed()

    override fun showColor(color: Color) = colorView.setBackgroundColor(color.toInt())

    /**
     * showActions only adds buttons, so clearActions has to come first or the buttons repeat.
     */
    override fun clearActions() = actionsView.removeAllViews()

    override fun showDescription(description: CharSequence) {
        descriptionView.text = description
        descriptionView.visibility = View.VISIBLE
    }

    override fun showSubtitle(subtitle: CharSequence) {
        subtitleView.text = subtitle
        subtitleView.visibility = View.VISIBLE
    }

    /** The dates' days are the event's own, in its zone (shown with the event, before the dates). */
    override fun showDates(startDate: Date, endDate: Date) {
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        // With a zone stored, days follow the event. For example, 23:00 UTC on the 1st shows as
        // the 2nd in a UTC+3 zone.
        timeZone?.let { format.timeZone = it }
        datesView.text = "${format.format(startDate)} – ${format.format(endDate)}"
        datesView.visibility = View.VISIBLE
    }

    override fun hideDescription() {
        descriptionView.visibility = View.GONE
    }

    override fun hideSubtitle() {
        subtitleView.visibility = View.GONE
    }

    override fun hideDates() {
        datesView.visibility = View.GONE
    }

    override fun hideLocation() {
        locationView.visibility = View.GONE
    }

    override fun showLocation(location: String) {
        locationView.text = location
        locationView.visibility = View.VISIBLE
    }

    override fun showEvent(event: Event) {
        // Only the zone is kept here. The title and the other fields come through their own calls.
        timeZone = event.timeZone
        content.visibility = View.VISIBLE
    }

    override fun showDescriptionText(description: String) = showDescription(description)

    override fun hideActions() {
        actionsView.visibility = View.GONE
    }

    /**
     * Closing goes through the navigation service's back handling, not by removing this view.
     */
    override fun close() = NavigationService.from(context).onBackPressed()

    override fun showActions(actions: List<EventButton>) {
        actions.forEach { action ->
            actionsView.addView(Button(context).apply {
                // when covers the sealed class exhaustively, so any new EventButton subclass needs
                // a label here.
                text = when (action) {
                    is EventButton.Register -> context.getString(R.string.event_register)
                    is EventButton.OpenEvent -> action.title
                    is EventButton.Close -> context.getString(R.string.event_close)
                }
                setOnClickListener { presenter.onButtonClicked(action) }
            })
        }
        // This brings the container back after a hideActions call.
        actionsView.visibility = View.VISIBLE
    }

    override fun showContent() {
        content.visibility = View.VISIBLE
    }

    override fun setTitle(title: String) {
        titleView.text = title
    }
}
