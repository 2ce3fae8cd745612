package com.allenex.syrefen.profile.ui.notifications

/**
 * Contains the personal data from the notifications settings screen.
 */
data class NotificationsSettingsData(

    /**
     * The phone.
     */
    val phone: String,

    /**
     * The email.
     */
    val email: String
)
