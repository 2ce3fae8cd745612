/*
 * Gives the React runtime four native modules, built from the event, config, navigators and load
 * callback, and no view managers. It also listens to the hosting view's lifecycle and passes
 * appear, disappear and destroy events on to those modules from the latest createNativeModules
 * call that implement ViewLifecycleListener. Lifecycle calls made before createNativeModules reach
 * no module.
 */
package com.allenex.syrefen.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.navigation.NavigationService

class ReactPackage(private val eventId: Long,
                   private val config: ReactConfig,
                   private val authNavigator: AuthNavigator,
                   private val pathHandler: AppPathRouter,
                   private val navigationService: NavigationService,
                   private val onApplicationLoadedAction: () -> Unit) : com.facebook.react.ReactPackage, ViewLifecycleListener {

    /**
     * Filled by createNativeModules; each call replaces the listeners of the previous call.
     */
    private val viewListeners = ArrayList<ViewLifecycleListener>()

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {

        val modules = listOf<NativeModule>(
                ReactModuleApp(reactContext, eventId, config.style, onApplicationLoadedAction),
                ReactModuleNavigator(reactContext, pathHandler, navigationService),
                ReactModuleAuthenticator(reactContext, eventId, authNavigator),
                ReactModuleAnalytics(reactContext)
        )
        // Only modules that implement ViewLifecycleListener are kept. The cast cannot fail because
        // each element passed the is-check in the filter.
        viewListeners.clear()
        viewListeners.addAll(modules
                .filter { it is ViewLifecycleListener }
                .map { it as ViewLifecycleListener })

        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

    /**
     * Listeners are called in the order the modules were listed (app, navigator, authenticator,
     * analytics), and modules that are not listeners are skipped.
     */
    override fun onViewAppeared() {
        viewListeners.forEach { it.onViewAppeared() }
    }

    override fun onViewDestroyed() {
        viewListeners.forEach { it.onViewDestroyed() }
    }

    override fun onViewDisappeared() {
        viewListeners.forEach { it.onViewDisappeared() }
    }
}
