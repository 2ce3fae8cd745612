/*
 * Checks how the badge counts pushes for one open event. Koin starts the notifications module over
 * a database file named by the notifications.db.name property. Four pushes are stored, and the
 * badge is compared before and after one component's pushes are cleared. The events manager emits
 * one fixed snapshot, so only the stored pushes change the count. Koin starts when the test
 * instance is created and is stopped after each test.
 */
package com.allenex.syrefen.services.badge

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.content.entities.WebViewComponent
import com.allenex.syrefen.services.app.badge.BadgeServiceImpl
import com.allenex.syrefen.services.event.EventComponent
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.ProfileEventComponent
import com.allenex.syrefen.services.event.WebViewEventComponent
import com.allenex.syrefen.services.notifications.data.Notification
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.services.notifications.notificationsModule
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** The navigation button's badge: the unopened pushes of the open event's menu components, added up. */
@RunWith(RobolectricTestRunner::class)
class BadgeServiceTest {

    /**
     * As a field initialiser, this runs when JUnit creates the instance, before the test method.
     */
    private val koin = startKoin {
        androidContext(RuntimeEnvironment.getApplication())
        properties(mapOf("notifications.db.name" to "badge-notifications.db"))
        modules(notificationsModule)
    }.koin

    @After
    fun tearDown() = stopKoin()

    private val event = object : EventSnapshot {
        override val id = 7L
        override fun observeComponents() = observeAvailableComponents()
        // The event has two web view components, "news" and "faq", and one profile component.
        // Pushes for other ids are not part of the event.
        override fun observeAvailableComponents(): Observable<List<EventComponent<*>>> = Observable.just(listOf(
            WebViewEventComponent(7, WebViewComponent(id = "news")), WebViewEventComponent(7, WebViewComponent(id = "faq")),
            ProfileEventComponent(7, ProfileComponent(id = "me"))))
        // Settings and strings never emit, since the badge only needs components.
        override fun observeSettings() = Observable.never<EventSettings>()
        override fun observeStrings() = Observable.never<EventStrings>()
    }

    @Test
    fun badgeAddsUpTheUnopenedPushesOfTheOpenEventsComponents() {
        val notifications = koin.get<NotificationsRepository>()
        // Pushes 1 and 2 are for "news", 3 for "faq", and 4 for an id the event lacks, so the
        // expected total is 2 + 1 = 3.
        listOf(Notification("1", "news"), Notification("2", "news"), Notification("3", "faq"), Notification("4", "other event"))
            .forEach { notifications.add(it).subscribeOn(Schedulers.io()).blockingAwait() }

        val service = BadgeServiceImpl(object : EventsManager {
            override fun observeEvent() = Observable.just<EventSnapshot>(event)
            override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
        })
        service.start()

        // Takes the first value that is not hidden and fails if none arrives within ten seconds.
        assertEquals(Badge.Value(3), service.badge.filter { !it.isHidden() }.timeout(10, TimeUnit.SECONDS).blockingFirst())
        // Clears the two "news" pushes, leaving only the one for "faq".
        notifications.clearComponent("news").subscribeOn(Schedulers.io()).blockingAwait()
        // Waits for that exact value, since other values may be emitted before it.
        assertEquals(Badge.Value(1), service.badge.filter { it == Badge.Value(1) }.timeout(10, TimeUnit.SECONDS).blockingFirst())
    }
}
