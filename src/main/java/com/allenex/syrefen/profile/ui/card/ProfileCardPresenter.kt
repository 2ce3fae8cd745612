/*
 * Subscribes a view to ProfileCardSource while it is attached, and turns the view's clicks into
 * ProfileCardNavigator calls. All subscriptions go into one CompositeDisposable, which detachView
 * clears, so the presenter can be attached again.
 */
package com.allenex.syrefen.profile.ui.card

import com.allenex.syrefen.logging.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Shows the signed-in attendee's card and its QR code, and leaves for the menu once the user is
 * signed out of the event.
 */
class ProfileCardPresenter(
    private val model: ProfileCardSource,
    private val router: ProfileCardNavigator
) {

    private val disposables = CompositeDisposable()

    fun attachView(view: ProfileCardViewContract) {
        // The card, QR code and policy title load on the io scheduler and reach the view on the
        // main thread. A failure is only logged and leaves that part of the view as it was. The
        // auth stream has no subscribeOn, and every emission sends the user to the menu.
        disposables.addAll(
            model.loadProfileCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showCard(it) }, { Logger.error(TAG, "Unable to load the profile card", it) }),
            model.getQrCodeBitmap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showQrCode(it) }, { Logger.error(TAG, "Unable to build the QR code", it) }),
            model.getPolicyTitle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showPolicyTitle(it) }, { Logger.error(TAG, "Unable to load the policy title", it) }),
            model.observeAuthChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ router.closeToMenu() }, { Logger.error(TAG, "Unable to observe the sign-in", it) })
        )
    }

    fun detachView() {
        // Unlike dispose, clear leaves the container usable for the next attachView.
        disposables.clear()
    }

    fun onEditClicked() = router.editProfile()

    fun onPolicyClicked(view: ProfileCardViewContract) {
        // zip waits for both the title and the text, and if either fails nothing is shown. Each
        // click adds its own subscription, so two quick clicks open two dialogs.
        disposables.add(
            Single.zip(model.getPolicyTitle(), model.getPolicyText(), BiFunction<String, String, Pair<String, String>> { title, text -> title to text })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showPolicy(it.first, it.second) }, { Logger.error(TAG, "Unable to load the policy", it) })
        )
    }

    private companion object {
        const val TAG = "ProfileCard"
    }
}
