/*
 * A closed set of menu entries, each a data class carrying only its display text, so a when over
 * them can be exhaustive.
 */
package com.allenex.syrefen.profile.ui.edit

sealed class ProfileMenuItem(open val text: String) {

    data class HideProfileItem(override val text: String) : ProfileMenuItem(text)
    data class PrivacyPolicyItem(override val text: String) : ProfileMenuItem(text)
    data class NotificationSettingsItem(override val text: String) : ProfileMenuItem(text)
    data class LogoutItem(override val text: String) : ProfileMenuItem(text)
}
