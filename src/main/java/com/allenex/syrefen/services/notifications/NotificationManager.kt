package com.allenex.syrefen.services.notifications

import android.content.Context
import kotlin.reflect.KClass

interface NotificationManager {

    /**
     * Ties a handler to a notification class; the types are not checked against each other at
     * compile time.
     */
    fun register(notification: KClass<out Notification>, handler: NotificationHandler<out Notification>)

    fun <N : Notification> handle(appContext: Context, notification: N)

    fun <N : Notification> display(appContext: Context, notification: N)

    fun subscribeTags(tags: List<String>)

    fun start()

}
