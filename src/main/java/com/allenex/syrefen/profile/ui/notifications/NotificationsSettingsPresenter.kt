/*
 * Drives the notifications settings screen: attach starts a load on an IO thread, and its result,
 * observed on the main thread, fills the view from the loaded settings and the model's email and
 * phone. Saving closes the screen through the router on success. Both requests are kept as
 * disposables so detach can cancel them.
 */
package com.allenex.syrefen.profile.ui.notifications

import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implementation of [NotificationsPresenter].
 */
internal class NotificationsSettingsPresenter(private val model: NotificationsSettingsStore, private val router: NotificationsNavigator) : NotificationsPresenter {
    /**
     * Null while detached, and the callbacks check it, so results that arrive after detach touch
     * no view.
     */
    private var view: NotificationsView? = null

    private var loadSubscription: Disposable? = null
    private var saveSubscription: Disposable? = null

    override fun attach(view: NotificationsView) {
        this.view = view

        loadSettings()
    }

    override fun detach() {
        view = null

        loadSubscription?.dispose()
        saveSubscription?.dispose()
    }

    override fun retry() {
        loadSettings()
    }

    override fun saveSettings(email: Boolean, sms: Boolean, push: Boolean) {
        saveSubscription = model.saveSettings(NotificationsSettings(sms, email, push))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { router.close() },
                        {
                            val view = view ?: return@subscribe

                            view.showSaveError()
                        }
                )
    }

    private fun loadSettings() {
        view?.showLoading()

        // Cancels any load still running, so a retry never leaves two loads updating the view.
        loadSubscription?.dispose()
        loadSubscription = model.loadSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { applySettings(it) },
                        {
                            // An ApiException selects the server error state, and any other
                            // failure is shown as a connection error.
                            if (it is ApiException) view?.showApiError() else view?.showNoConnectionError()
                        }
                )
    }

    private fun applySettings(settings: NotificationsSettings) {
        val view = view ?: return

        // A blank value hides its row, so a user without a phone never sees the SMS switch.
        model.email.takeIf { it.isNotBlank() }?.let {
            view.showEmail(it, settings.email)
        } ?: view.hideEmail()

        model.phone.takeIf { it.isNotBlank() }?.let {
            view.showPhone(it, settings.phone)
        } ?: view.hideSms()

        view.showPush(settings.push)
        view.showContent()
    }
}
