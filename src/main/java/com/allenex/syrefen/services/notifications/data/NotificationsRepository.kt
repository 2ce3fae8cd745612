/*
 * Contract for storing notifications and querying or clearing them by component id, with every
 * operation returned as an RxJava Completable, Observable or Single.
 */
package com.allenex.syrefen.services.notifications.data

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface NotificationsRepository {

    object Holder

    fun add(notification: Notification): Completable

    fun observeCount(componentId: String): Observable<Int>

    fun getNotificationIds(componentId: String): Single<List<String>>

    fun clearComponent(componentId: String): Completable

    fun remove(notification: Notification): Completable
}
