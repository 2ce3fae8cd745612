package com.allenex.syrefen.meetings.ui.intervals

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Shows the meeting days and hours with the profile's free ones marked; each change is sent at
 * once, and a refused one brings back what the server holds.
 */
internal class MeetingsIntervalsPresenter(private val model: MeetingsIntervalsModel) {

    private val disposables = CompositeDisposable()
    private var view: MeetingsIntervalsView? = null
    private var days = emptyList<MeetingsIntervalsModel.Day>()

    fun bind(view: MeetingsIntervalsView) {
        this.view = view
        load()
    }

    fun unbind() {
        disposables.clear()
        view = null
    }

    fun onHourChanged(hour: MeetingsIntervalsModel.Hour, free: Boolean) {
        days = days.map { day -> day.copy(hours = day.hours.map { if (it.start == hour.start) it.copy(free = free) else it }) }
        disposables.add(model.save(days).observeOn(AndroidSchedulers.mainThread()).subscribe({}, {
            view?.showError(it.message.orEmpty())
            load()
        }))
    }

    private fun load() {
        disposables.add(model.load().observeOn(AndroidSchedulers.mainThread()).subscribe({
            days = it
            view?.showDays(it)
        }, { view?.showError(it.message.orEmpty()) }))
    }
}
