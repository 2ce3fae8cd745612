/*
 * Checks that ViewEventListener, given an Analytics instance, moves a view that is also a
 * LifecycleOwner through its lifecycle states as each step arrives, and reports a screen event for
 * it. ScreenView records every callback together with the registry state at that moment. The
 * anonymous backend collects each action sent. The test compares both lists after the full
 * create-to-destroy sequence.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.robolectric.RuntimeEnvironment
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.analytics.AnalyticsBackend
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewEventListenerTest {

    /**
     * Implements the lifecycle, listener and screen-name interfaces in one object, so the same
     * object is what the listener drives and what it reports. Each callback appends its name and
     * the current registry state to calls.
     */
    private class ScreenView(context: Context) : View(context), LifecycleOwner, ViewLifecycleListener, ScreenNamed {
        val registry = LifecycleRegistry(this)
        val calls = mutableListOf<String>()
        override val screenName = "Test screen"
        override fun getLifecycle(): Lifecycle = registry
        override fun onViewAppeared() { calls += "appeared:${registry.currentState}" }
        override fun onViewDisappeared() { calls += "disappeared:${registry.currentState}" }
        override fun onViewDestroyed() { calls += "destroyed:${registry.currentState}" }
    }

    private val sent = mutableListOf<String>()
    /**
     * Tracking is started before any test step runs. The send override keeps only the action name
     * and drops the attributes.
     */
    private val analytics = Analytics(object : AnalyticsBackend() {
        override fun send(action: String, attributes: MutableMap<String, Any>) { sent += action }
    }).apply { startTracking() }

    @Test
    fun steps_drive_the_view_lifecycle_and_track_the_screen() {
        val view = ScreenView(RuntimeEnvironment.getApplication())
        val listener = ViewEventListener(analytics)

        listener.onViewCreated(view)
        // onViewCreated alone must bring the registry to CREATED.
        assertEquals(Lifecycle.State.CREATED, view.registry.currentState)
        listener.onViewAdded(view)
        listener.onViewAppeared(view)
        listener.onViewWillDisappear(view)
        listener.onViewDisappeared(view)
        listener.onViewRemoved(view)
        // After removal the lifecycle is back at CREATED, not DESTROYED; only onViewDestroyed ends
        // it.
        assertEquals(Lifecycle.State.CREATED, view.registry.currentState)
        listener.onViewDestroyed(view)

        // The lifecycle moves before the view hears each step, so it already sees the new state.
        assertEquals(listOf("appeared:RESUMED", "disappeared:STARTED", "destroyed:DESTROYED"), view.calls)
        // Exactly one screen action is expected for the whole sequence, built from the screenName
        // value.
        assertEquals(listOf("Screen: Test screen"), sent)
    }
}
