/*
 * What the notification settings screen can display: loading, content, each channel with its on or
 * off state, and three kinds of error.
 */
package com.allenex.syrefen.profile.ui.notifications

internal interface NotificationsView {
    fun showLoading()

    fun showContent()

    fun showEmail(email: String, enabled: Boolean)

    fun hideEmail()

    fun showPhone(phone: String, enabled: Boolean)

    fun hideSms()

    fun showPush(enabled: Boolean)

    fun showApiError()

    fun showNoConnectionError()

    fun showSaveError()
}
