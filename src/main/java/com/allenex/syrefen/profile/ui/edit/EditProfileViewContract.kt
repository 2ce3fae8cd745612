/*
 * Operations the presenter calls on the edit-profile screen; a non-empty fields list at save time
 * blocks the save.
 */
package com.allenex.syrefen.profile.ui.edit

interface EditProfileViewContract {
    val fields: List<ProfileField>

    fun setBackButtonVisible(visible: Boolean)

    fun showData(data: ProfileFormData)

    fun showError(message: CharSequence)

    fun showProgress()

    fun hideProgress()

    fun setProgress(progress: Int)

    fun confirmDiscard()

    fun confirmLogout()

    fun showFieldValues(values: ProfileFieldValues)
}
