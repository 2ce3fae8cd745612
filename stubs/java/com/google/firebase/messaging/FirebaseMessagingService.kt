// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging, not
// served): a plain Service whose callbacks the app overrides; nothing delivers pushes here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
