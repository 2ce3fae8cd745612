/*
 * Drives the notification settings screen: attach, detach, retry, and saving the email, SMS and
 * push choices.
 */
package com.allenex.syrefen.profile.ui.notifications

internal interface NotificationsPresenter {
    fun attach(view: NotificationsView)

    fun detach()

    fun retry()

    fun saveSettings(email: Boolean, sms: Boolean, push: Boolean)
}
