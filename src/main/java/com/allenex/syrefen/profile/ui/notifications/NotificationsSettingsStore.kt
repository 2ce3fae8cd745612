package com.allenex.syrefen.profile.ui.notifications

import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Represents a store where notifications settings and user info can be loaded.
 */
interface NotificationsSettingsStore {

    /**
     * Gets the email.
     *
     * Can be empty.
     */
    val email: String

    /**
     * Gets the phone.
     *
     * Can be empty.
     */
    val phone: String

    /**
     * Loads the notification settings.
     */
    fun loadSettings(): Single<NotificationsSettings>

    /**
     * Saves the notification settings.
     */
    fun saveSettings(settings: NotificationsSettings): Completable
}
