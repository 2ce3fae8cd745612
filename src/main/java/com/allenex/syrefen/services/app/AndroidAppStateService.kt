/*
 * Tracks whether the app process is in the foreground by observing the process-wide lifecycle once
 * start() registers it. ON_START and ON_STOP both go through one update method that records the
 * flag, logs the change and pushes the new state to a replaying relay and a conflated broadcast
 * channel.
 */
package com.allenex.syrefen.services.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.logging.Logger
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel

class AndroidAppStateService: AppStateService, LifecycleObserver {
    private var foreground: Boolean = false
    /**
     * Replays the latest state to each new subscriber; it holds nothing until the first
     * transition.
     */
    private val stateRelay = BehaviorRelay.create<AppState>()
    private val stateChannel = BroadcastChannel<AppState>(Channel.CONFLATED)

    override fun isForeground() = foreground

    override fun isBackground() = !isForeground()

    /**
     * Until this runs, no events arrive, so isForeground() stays false and the relay stays empty.
     */
    override fun start() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun observeState(): BehaviorRelay<AppState> {
        return stateRelay
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        updateForeground(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        updateForeground(true)
    }

    private fun updateForeground(foreground: Boolean) {
        // Skips repeated events, so two ON_START calls in a row emit FOREGROUND only once.
        if (this.foreground != foreground) {
            this.foreground = foreground

            val newState = if (foreground) { AppState.FOREGROUND } else { AppState.BACKGROUND }
            Logger.log("AppState", "Application state changed to $newState")

            stateRelay.accept(newState)
            stateChannel.offer(newState)
        }
    }
}
