/*
 * Draws each meeting day as a date heading followed by one checkbox per hour, ticked when the
 * profile is free then. The presenter has to be set before the view is attached, because attaching
 * binds it and detaching unbinds it. Every tick is passed straight to the presenter, and each call
 * to showDays rebuilds the whole list.
 */
package com.allenex.syrefen.meetings.ui.intervals

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syrefen.utils.toast
import java.text.DateFormat
import java.util.Date

/**
 * The meeting days, each with its hours to tick when the profile is free for meetings.
 */
internal class MeetingsIntervalsView(context: Context) : ScrollView(context) {

    private lateinit var presenter: MeetingsIntervalsPresenter
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val padding = (16 * resources.displayMetrics.density).toInt()

    init {
        addView(list)
    }

    fun setPresenter(presenter: MeetingsIntervalsPresenter) {
        this.presenter = presenter
    }

    fun showDays(days: List<MeetingsIntervalsModel.Day>) {
        // One time format serves every day, and its zone is switched for each day, so hour labels
        // read in that day's event zone.
        val time = DateFormat.getTimeInstance(DateFormat.SHORT)
        // The list is cleared first, so a reload after a refused save replaces the old rows
        // instead of adding to them.
        list.removeAllViews()
        days.forEach { day ->
            time.timeZone = day.zone
            list.addView(TextView(context).apply {
                text = DateFormat.getDateInstance(DateFormat.FULL).apply { timeZone = day.zone }.format(Date(day.day))
                textSize = 18f
                setPadding(padding, padding, padding, padding / 2)
            })
            day.hours.forEach { hour ->
                list.addView(CheckBox(context).apply {
                    text = "${time.format(Date(hour.start))} – ${time.format(Date(hour.end))}"
                    isChecked = hour.free
                    // The listener is added after isChecked is set, so filling in the box does not
                    // report a change back to the presenter.
                    setOnCheckedChangeListener { _, checked -> presenter.onHourChanged(hour, checked) }
                })
            }
        }
    }

    fun showError(message: String) {
        toast(context, message)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding starts the load. presenter is lateinit, so this throws if setPresenter was not
        // called before attachment.
        presenter.bind(this)
    }

    override fun onDetachedFromWindow() {
        // Unbinding before the super call disposes of pending requests, so no result reaches a
        // detached view.
        presenter.unbind()
        super.onDetachedFromWindow()
    }
}
