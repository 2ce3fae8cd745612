/*
 * Passes each repository call to NotificationsDao; only the two deletions are moved onto a private
 * single-thread scheduler, so they run off the caller's thread.
 */
package com.allenex.syrefen.services.notifications.data

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

class NotificationsRepositoryImpl(private val notificationsDao: NotificationsDao) : NotificationsRepository {

    /**
     * One worker thread, so clearComponent and remove run strictly one after another in
     * subscription order.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    override fun add(notification: Notification) =
            notificationsDao.insert(notification)

    override fun observeCount(componentId: String) =
            notificationsDao.countByComponent(componentId)
                    .toObservable()

    override fun getNotificationIds(componentId: String) =
            notificationsDao.getIdsByComponent(componentId)

    /**
     * deleteByComponent is called synchronously inside fromAction, so nothing is deleted until
     * subscription, and then it runs on the scheduler.
     */
    override fun clearComponent(componentId: String) =
            Completable.fromAction { notificationsDao.deleteByComponent(componentId) }
                    .subscribeOn(scheduler)

    override fun remove(notification: Notification) =
            notificationsDao.delete(notification)
                    .subscribeOn(scheduler)
}
