/*
 * Operations the edit-profile screen relies on: loading the form, privacy policy and notification
 * settings, saving field values, logging out and reporting its mode.
 */
package com.allenex.syrefen.profile.ui.edit

import com.allenex.syrefen.profile.ui.notifications.NotificationsSettingsData
import io.reactivex.Completable
import io.reactivex.Single

interface EditProfileContract {
    fun observeForm(): Single<ProfileFormData>

    fun logout(): Completable

    fun getMode(): EditProfile.Mode

    fun observePrivacyPolicy(): Single<String>

    fun saveChanges(values: ProfileFieldValues): Completable

    fun observeNotificationsSettings(): Single<NotificationsSettingsData>
}
