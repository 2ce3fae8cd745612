package com.allenex.syrefen.profile.ui.info

import com.allenex.syrefen.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * [editable]: the onboarding goes on after this screen (to the welcome screen) instead of ending
 * at the menu.
 */
class PersonalInfoPresenter(
    private val editable: Boolean,
    private val model: PersonalInfoModel,
    private val router: PersonalInfoRouter
) {

    private val disposables = CompositeDisposable()

    fun attachView(view: PersonalInfoView) {
        // Only the onboarding has a next step; from the menu the screen is left through the menu.
        view.setContinueVisible(model.mode == PersonalInfo.Mode.ONBOARDING)
        disposables.add(
            model.observePersonalInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showInfo(it) }, { Logger.error("PersonalInfo", "Unable to load personal info", it) })
        )
    }

    fun detachView() {
        disposables.clear()
    }

    fun onContinueClicked() {
        if (editable) router.showWelcome() else router.closeToMenu()
    }
}
