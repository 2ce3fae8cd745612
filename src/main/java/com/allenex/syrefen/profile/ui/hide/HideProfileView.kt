/*
 * Calls a presenter uses to show errors and toggle loading.
 */
package com.allenex.syrefen.profile.ui.hide

internal interface HideProfileView {
    fun showError(error: CharSequence)

    fun hideLoading()

    fun showLoading()
}
