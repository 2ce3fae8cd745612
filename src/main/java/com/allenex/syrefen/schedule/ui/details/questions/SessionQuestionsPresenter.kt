package com.allenex.syrefen.schedule.ui.details.questions

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.questions.data.QuestionItem
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The session's questions: shows them, and asks and likes as the signed-in attendee, starting the
 * sign-in first when nobody is signed in.
 */
internal class SessionQuestionsPresenter(
    private val model: SessionQuestionsModel,
    private val router: AttendeeClickListener,
    private val authNavigator: AuthNavigator
) {

    private val disposables = CompositeDisposable()
    private var view: SessionQuestionsView? = null

    fun bind(view: SessionQuestionsView) {
        this.view = view
        disposables.add(model.questions().observeOn(AndroidSchedulers.mainThread()).subscribe(view::showQuestions))
    }

    fun unbind() {
        disposables.clear()
        view = null
    }

    fun ask(text: String) = run(model.ask(text)) { view?.clearInput() }

    fun like(item: QuestionItem) = run(model.like(item)) {}

    /** While nobody is signed in, sign-in starts instead; a refused question or a failed request shows its error. */
    private fun run(action: Completable, done: () -> Unit) {
        disposables.add(model.signedIn().isEmpty
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { nobody -> if (nobody) authNavigator.signIn() else action.observeOn(AndroidSchedulers.mainThread()).doOnComplete(done) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { view?.showError(it.message.orEmpty()) }))
    }
}
