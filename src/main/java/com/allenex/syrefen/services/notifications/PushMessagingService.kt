package com.allenex.syrefen.services.notifications

import com.allenex.syrefen.logging.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Receives the pushes: the push's data is the notification's payload (a value holding a JSON
 * object or list is read as one), which goes to the handler of its type; a new push token is kept
 * for the subscription.
 */
class PushMessagingService : FirebaseMessagingService(), KoinComponent {

    private val notifications by inject<NotificationsPresenter>()
    private val tokens by inject<PushTokenStorage>()

    override fun onMessageReceived(message: RemoteMessage) {
        val payload = JsonObject()
        message.data.forEach { (key, value) ->
            val json = runCatching { JsonParser.parseString(value) }.getOrNull()
            payload.add(key, if (json != null && (json.isJsonObject || json.isJsonArray)) json else JsonPrimitive(value))
        }
        val notification = Notification.fromPayload(payload.toString())
        if (notification == null) {
            Logger.w("Notifications", "Unknown push: ${message.data["type"]}")
            return
        }
        notifications.display(applicationContext, notification)
    }

    override fun onNewToken(token: String) {
        tokens.setToken(token)
    }
}
