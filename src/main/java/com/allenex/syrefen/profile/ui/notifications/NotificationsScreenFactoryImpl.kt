/*
 * Assembles the notifications settings screen: the view gets a presenter whose model carries the
 * given email and phone, and whose navigator is the passed router.
 */
package com.allenex.syrefen.profile.ui.notifications

import android.content.Context
import android.view.View

/**
 * [NotificationsScreenFactory] implementation.
 */
class NotificationsScreenFactoryImpl : NotificationsScreenFactory {

    override fun createView(context: Context, email: String, phone: String, router: NotificationsNavigator): View {
        val view = NotificationsSettingsView(context).apply {
            id = id
            presenter = NotificationsSettingsPresenter(NotificationsSettingsModel(email, phone), router)
        }

        return view
    }
}
