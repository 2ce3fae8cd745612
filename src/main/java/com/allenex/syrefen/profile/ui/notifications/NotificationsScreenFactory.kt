/*
 * Builds the notification settings screen for an email, a phone and a navigator.
 */
package com.allenex.syrefen.profile.ui.notifications

import android.content.Context
import android.view.View

interface NotificationsScreenFactory {
    fun createView(context: Context, email: String, phone: String, router: NotificationsNavigator): View
}
