/*
 * Exposes two React Native bridge methods that pass a screen name or an action string unchanged to
 * the analytics service, which is injected through Koin on first use.
 */
package com.allenex.syrefen.react

import com.allenex.syrefen.analytics.Analytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Lets the React side report screens and actions to the app's analytics.
 */
class ReactModuleAnalytics(context: ReactApplicationContext) : ReactContextBaseJavaModule(context), KoinComponent {

    private val analytics: Analytics by inject()

    @ReactMethod
    fun trackScreen(screenName: String) {
        analytics.trackScreen(screenName)
    }

    @ReactMethod
    fun track(action: String) {
        analytics.track(action)
    }

    /**
     * React code finds these methods under this module name.
     */
    override fun getName(): String = "Analytics"
}
