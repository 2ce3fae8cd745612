package com.allenex.syrefen.meetings.ui.intervals

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Shows the meeting days and hours with the profile's free ones marked; each change is sent at
 * once, and a refused one brings back what the server holds.
 */
internal class MeetingsIntervalsPresenter(private val model: MeetingsIntervalsModel) {

    private val disposables = CompositeDisposable()
    private var view: MeetingsIntervalsView? = null
    private var days = emptyList<MeetingsIntervalsModel.Day>()

    /** The changed days, sent one after another so the server keeps the last. */
    private val changes = PublishSubject.create<List<MeetingsIntervalsModel.Day>>()

    fun bind(view: MeetingsIntervalsView) {
        this.view = view
        disposables.add(changes.concatMapCompletable { days ->
            model.save(days).observeOn(AndroidSchedulers.mainThread()).doOnError {
                view.showError(it.message.orEmpty())
                load()
            }.onErrorComplete()
        }.subscribe())
        load()
    }

    fun unbind() {
        disposables.clear()
        view = null
    }

    fun onHourChanged(hour: MeetingsIntervalsModel.Hour, free: Boolean) {
        days = days.map { day -> day.copy(hours = day.hours.map { if (it.start == hour.start) it.copy(free = free) else it }) }
        changes.onNext(days)
    }

    private fun load() {
        disposables.add(model.load().observeOn(AndroidSchedulers.mainThread()).subscribe({
            days = it
            view?.showDays(it)
        }, { view?.showError(it.message.orEmpty()) }))
    }
}
