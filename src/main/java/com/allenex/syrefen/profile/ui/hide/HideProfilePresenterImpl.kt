/*
 * Runs the hide request for the screen and passes its progress to the attached view, while closing
 * goes straight to the navigator. The view is held only between attachView and detachView.
 * Detaching also disposes any running request, so its callbacks stop firing.
 */
package com.allenex.syrefen.profile.ui.hide

import android.content.Context
import com.allenex.syrefen.services.errors.getLocalizedError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

internal class HideProfilePresenterImpl(
    private val context: Context,
    private val model: HideProfileInteractor,
    private val router: HideProfileNavigator
) : HideProfilePresenter {

    private var view: HideProfileView? = null
    private val disposables = CompositeDisposable()

    override fun attachView(view: HideProfileView) = with(view) {
        this@HideProfilePresenterImpl.view = view
    }

    override fun hideProfile() {
        disposables.add(model
            .hide()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs once when subscribed, before the request starts.
                view?.showLoading()
            }
            .doOnComplete(Action {
                model.trackRefusal()
            })
            .doOnError {
                // Follows observeOn, so it runs on the main thread; the error text comes from
                // getLocalizedError using the stored context.
                view?.hideLoading()

                view?.showError(it.getLocalizedError(context))
            }
            .subscribe({}, {}))
    }

    override fun closeScreen() {
        router.close()
    }

    override fun detachView(): Unit = with(view) {
        this@HideProfilePresenterImpl.view = null
        disposables.clear()
    }
}
