package com.allenex.syrefen.profile.ui.edit

/**
 * Each entry is its own data class, so a `when` over this sealed type must cover every entry.
 */
sealed class ProfileMenuItem(open val text: String) {

    data class HideProfile(override val text: String) : ProfileMenuItem(text)
    data class PrivacyPolicy(override val text: String) : ProfileMenuItem(text)
    data class NotificationSettings(override val text: String) : ProfileMenuItem(text)
    data class Logout(override val text: String) : ProfileMenuItem(text)
}
