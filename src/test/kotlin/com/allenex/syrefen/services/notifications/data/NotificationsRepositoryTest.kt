/*
 * Drives NotificationsRepositoryImpl over a file database named "notifications-test.db". Four adds
 * include a repeated ("1", "schedule"), and the test then checks per-component counts and id
 * lists, removal of one notification, and clearing one component.
 */
package com.allenex.syrefen.services.notifications.data

import org.robolectric.RuntimeEnvironment
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notifications database as Room generates it from room-src.txt, through the app's repository. */
@RunWith(RobolectricTestRunner::class)
class NotificationsRepositoryTest {

    private val repository = NotificationsRepositoryImpl(
            NotificationsDatabase.buildDatabase(RuntimeEnvironment.getApplication(), "notifications-test.db").notificationsDao())

    @Test
    fun notificationsAreCountedPerComponentAndCleared() {
        // ("1", "schedule") is added twice, yet schedule counts 2, so a repeated id within one
        // component is kept once. The same id "1" under chats is separate.
        listOf(Notification("1", "schedule"), Notification("2", "schedule"), Notification("1", "chats"), Notification("1", "schedule"))
                .forEach { repository.add(it).subscribeOn(Schedulers.io()).blockingAwait() }

        assertEquals(2, repository.observeCount("schedule").blockingFirst())
        assertEquals(listOf("1"), repository.getNotificationIds("chats").subscribeOn(Schedulers.io()).blockingGet())

        repository.remove(Notification("2", "schedule")).blockingAwait()
        // Removing "2" from schedule leaves only "1" there.
        assertEquals(listOf("1"), repository.getNotificationIds("schedule").subscribeOn(Schedulers.io()).blockingGet())

        repository.clearComponent("schedule").blockingAwait()
        assertEquals(0, repository.observeCount("schedule").blockingFirst())
        // Clearing schedule leaves the chats entry in place.
        assertEquals(1, repository.observeCount("chats").blockingFirst())
    }
}
