/*
 * Holds the user's email and phone for the settings screen, and hands loading and saving of
 * notification settings to the injected user API.
 */
package com.allenex.syrefen.profile.ui.notifications

import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implementation of [NotificationsSettingsStore].
 */
class NotificationsSettingsModel(override val email: String, override val phone: String) : NotificationsSettingsStore, KoinComponent {

    /**
     * Resolved lazily from Koin on first access.
     */
    private val userApi: UserApi by inject()

    override fun loadSettings() = userApi.getNotificationsSettings()

    override fun saveSettings(settings: NotificationsSettings) = userApi.saveNotificationsSettings(settings)
}
