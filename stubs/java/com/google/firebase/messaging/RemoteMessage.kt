// Stand-in for Firebase Cloud Messaging's message (not served): the push's data, the string
// extras of the bundle it is made from.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    val data: Map<String, String>
        get() = bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
