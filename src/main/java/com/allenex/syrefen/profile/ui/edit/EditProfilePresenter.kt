/*
 * Presenter side of the edit-profile screen: the view attaches once, then forwards save, back,
 * logout, field edits, phone taps and menu buttons.
 */
package com.allenex.syrefen.profile.ui.edit

interface EditProfilePresenter {
    fun attachView(view: EditProfileViewContract)

    fun onBackPressed(): Boolean

    fun clearSubscriptions()

    fun onLogoutClicked()

    fun onFinished()

    fun onCloseClicked()

    fun onSaveClicked()

    fun onButtonClicked(button: ProfileMenuItem)

    fun onFieldChanged(field: ProfileField)

    fun onPhoneClicked(field: ProfileField.Phone)
}
