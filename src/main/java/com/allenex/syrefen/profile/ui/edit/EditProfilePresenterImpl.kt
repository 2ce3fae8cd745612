/*
 * Connects the edit-profile view, the model and the navigator. attachView subscribes to the
 * model's form stream on an IO thread and delivers results on the main thread. The first emission
 * becomes the cached state that save, back and progress rely on; later emissions only refresh the
 * shown values. Save first checks the view's field list, then runs the model's save and restarts
 * the activity on success. Subscriptions added to the shared CompositeDisposable live until
 * clearSubscriptions.
 */
package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.services.errors.getLocalizedError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EditProfilePresenterImpl(
    private val context: Context,
    private val model: EditProfileContract,
    private val router: EditProfileNavigator
) : EditProfilePresenter {

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so a later
     * attachView can subscribe again.
     */
    private val disposables = CompositeDisposable()

    private var view: EditProfileViewContract? = null
    /**
     * Null until the first form arrives; while null, save and field changes do nothing and back
     * returns false.
     */
    private var state: ProfileFormData? = null

    override fun onCloseClicked() {
        router.close()
    }

    override fun onFinished() {
        router.popEditProfile()
    }

    override fun onLogoutClicked() {
        disposables.add(
            model.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { throwable ->
                    Logger.error(TAG, "Unable to log out", throwable)
                })
        )
    }

    override fun clearSubscriptions() {
        disposables.clear()
    }

    override fun onPhoneClicked(field: ProfileField.Phone) {
        router.showCountrySelector()
    }

    override fun onSaveClicked() {
        val state = state ?: return
        val values = state.values

        var isError = false
        val fields = view?.fields.orEmpty()
        // Saving is blocked while the view reports any fields
        if (fields.isNotEmpty()) {
            // Only the first field with a name or contact id shows an error, because isError makes
            // the loop return. Fields with other ids show nothing, yet the return that follows
            // still stops the save. Example: fields [phone, lastName] show only the contact error.
            fields.forEach {
                when (it.id) {
                    "lastName", "firstName" -> {
                        view?.showError(context.getString(R.string.edit_profile_error_empty_name))
                        isError = true
                    }
                    "email", "phone" -> {
                        view?.showError(context.getString(R.string.edit_profile_error_empty_contact))
                        isError = true
                    }
                }
                if (isError) return
            }
            return
        }

        // The progress indicator is shown when the subscription starts, and it is hidden on both
        // success and failure before navigating or showing the error.
        model.saveChanges(values)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view?.showProgress()
            }
            .subscribe({
                view?.hideProgress()
                router.restartActivity()
            }, { throwable ->
                Logger.error(TAG, "Unable to save profile", throwable)
                view?.hideProgress()
                view?.showError(throwable.getLocalizedError(context))
            })
    }

    override fun onFieldChanged(field: ProfileField) {
        state?.let {
            // Progress is recomputed over every group of the cached state, not only the changed
            // field.
            view?.setProgress(progressOf(it))
        }
    }

    override fun onBackPressed(): Boolean {
        state?.let { data ->
            if (data.values.hasChanges()) {
                view?.confirmDiscard()
                return true
            }
        }

        return false
    }

    override fun attachView(view: EditProfileViewContract) {
        this@EditProfilePresenterImpl.view = view
        // The back button is shown only in MENU mode.
        view.setBackButtonVisible(model.getMode() == EditProfile.Mode.MENU)

        disposables.add(
            model.observeForm()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the first emission sets state and builds the layout, so groups and
                    // buttons stay as first loaded; later emissions just push values into it.
                    if (state == null) {
                        state = it
                        view.showData(it)
                        view.setProgress(progressOf(it))
                    }

                    view.showFieldValues(it.values)
                }, {
                    // Any error on the form stream navigates to the menu.
                    router.showMenu()
                })
        )
    }

    override fun onButtonClicked(button: ProfileMenuItem) {
        when (button) {
            is ProfileMenuItem.HideProfileItem -> router.showHideProfile()
            is ProfileMenuItem.NotificationSettingsItem ->
                disposables.add(
                    model.observeNotificationsSettings()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ router.showNotificationSettings(it.email, it.phone) }, { throwable ->
                            Logger.error(TAG, "Unable to load notification settings", throwable)
                            view?.showError(throwable.getLocalizedError(context))
                        })
                )
            is ProfileMenuItem.PrivacyPolicyItem ->
                disposables.add(
                    model.observePrivacyPolicy()
                        .subscribe { router.openUrl(it) }
                )
            is ProfileMenuItem.LogoutItem ->
                view?.confirmLogout()
        }
    }

    // Share of groups with at least one filled field, in percent
    private fun progressOf(data: ProfileFormData) =
        data.groups
            .let { groups ->
                val filledGroups = groups.filter { group ->
                    group.fields.any {
                        // Every field id in a group must have an entry in values, or hasValue
                        // throws IllegalArgumentException.
                        data.values.hasValue(it.id)
                    }
                }.size
                // The remainder is added once so that all groups filled reaches exactly 100.
                // Example: with 3 groups, gap is 33 and extraGap is 1, so 1 filled group gives 34
                // and 3 give 100.
                val gap = 100 / groups.size
                val extraGap = 100 % groups.size

                // With nothing filled the result is 0 rather than the bare remainder.
                if (filledGroups == 0) {
                    0
                } else {
                    extraGap + gap * filledGroups
                }
            }

    companion object {
        private const val TAG = "EditProfile"
    }
}
