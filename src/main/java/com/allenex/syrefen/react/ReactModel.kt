/*
 * Builds a ReactApp inside a Single. It creates the app's ReactPackage, sets up a
 * ReactInstanceManager from config's content type and path, fills the launch properties, and wraps
 * all of this with the host activity. The package's loaded callback reaches the app through a
 * lateinit variable that is captured before the app exists, and load assigns it before returning.
 */
package com.allenex.syrefen.react

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.facebook.react.ReactInstanceManager
import io.reactivex.Single
import org.koin.core.KoinComponent

/**
 * Builds the React app of a screen: the script at config.path (a URL or an asset), the app's
 * native modules, and the screen's properties.
 */
class ReactModel(
    private val context: Context,
    private val eventId: Long,
    private val config: ReactConfig,
    private val authNavigator: AuthNavigator,
    private val pathHandler: AppPathRouter
) : KoinComponent {

    companion object {
        private const val MODULE_NAME = "syrefen"
    }

    /**
     * Read from the app.debug Koin property and false when the property is absent; it turns on
     * React developer support and makes the overlay check apply.
     */
    private val developerSupport: Boolean = getKoin().getProperty("app.debug", false)

    val screenName: String
        get() = config.title

    /**
     * Developer support draws over other apps, so it needs the overlay permission first.
     */
    val isOverlayPermissionRequired: Boolean
        get() = developerSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)

    /**
     * Each subscription builds a new instance manager and a new app.
     */
    fun load(): Single<ReactApp> = Single.fromCallable {
        lateinit var app: ReactApp

        // The callback reads app only when it is invoked, not at this point; load assigns app
        // before returning it.
        val reactPackage = ReactPackage(eventId, config, authNavigator, pathHandler,
                NavigationService.from(context)) { app.onApplicationLoaded() }

        val builder = ReactInstanceManager.builder()
                .setApplication(context.applicationContext as Application)
                .addPackage(reactPackage)
                .setUseDeveloperSupport(developerSupport)

        // URL loads the script from config.path as a file, and ASSET treats config.path as the
        // name of a bundled asset.
        when (config.contentType) {
            ContentType.URL -> builder.setJSBundleFile(config.path)
            ContentType.ASSET -> builder.setBundleAssetName(config.path)
        }

        val properties = Bundle().apply {
            putLong("eventId", eventId)
            // The view type is passed by its enum name.
            putString("viewType", config.viewType.name)
            // Extra properties are passed as strings through toString, so the number 3 reaches JS
            // as "3".
            config.properties?.forEach { (key, value) -> putString(key, value.toString()) }
        }

        // The host activity comes from the navigation host that the context resolves to.
        app = ReactApp(NavigationHost.from(context).activity, builder.build(), reactPackage, MODULE_NAME, properties)
        app
    }
}
