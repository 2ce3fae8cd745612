// Stand-in for Azure Notification Hubs (com.microsoft.azure:notification-hubs-android-sdk, not
// served): keeps each push handle's registration (its tags) in memory instead of on the hub.
package com.microsoft.windowsazure.messaging

import android.content.Context

class NotificationHub(val notificationHubPath: String, val connectionString: String, context: Context) {

    class Registration(val pnsHandle: String, val tags: Set<String>)

    fun register(pnsHandle: String, vararg tags: String): Registration {
        val registration = Registration(pnsHandle, tags.toSet())
        registrations[notificationHubPath to pnsHandle] = registration
        return registration
    }

    fun unregisterAll(pnsHandle: String) {
        registrations.remove(notificationHubPath to pnsHandle)
    }

    companion object {
        /** The registrations the hub holds, by hub path and push handle. */
        val registrations = java.util.concurrent.ConcurrentHashMap<Pair<String, String>, Registration>()
    }
}
