/*
 * Lets the notification settings screen close itself.
 */
package com.allenex.syrefen.profile.ui.notifications

interface NotificationsNavigator {
    fun close()
}
