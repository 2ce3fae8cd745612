package com.allenex.syrefen.react

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.allenex.syrefen.services.app.AppPathRouter
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import com.allenex.syrefen.utils.toPathArguments
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * Module that manages the navigation and loading of known paths
 *
 * @param reactContext      React context
 * @param pathHandler       Handler of app paths
 * @param navigationService Navigation service
 */
class ReactModuleNavigator(
    reactContext: ReactApplicationContext,
    private val pathHandler: AppPathRouter,
    private val navigationService: NavigationService
) : ReactContextBaseJavaModule(reactContext) {

    companion object {

        private const val ERROR_INCORRECT_ARGUMENT = "ev_navigator_incorrect_arguments"
    }

    private val disposable = CompositeDisposable()

    @ReactMethod
    fun close() {
        // close takes no promise, so JS gets no completion or error signal.
        val completable = Completable.fromAction { navigationService.onBackPressed() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()

        disposable += completable
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // Disposes pending navigation subscriptions when the bridge is torn down.
        disposable.dispose()
    }

    /**
     * Detect a path and open it
     *
     * @param path    Path to open
     * @param options Arguments
     * @param promise Result promise
     */
    @ReactMethod
    fun openAppPath(path: String, options: ReadableMap?, promise: Promise) {
        // Resolves null on success. Any failure rejects with ERROR_INCORRECT_ARGUMENT and keeps
        // the original cause. Null options reach toPathArguments as null.
        val openResult = pathHandler.route(path, toPathArguments(options?.toHashMap()))
            .subscribe(
                { promise.resolve(null) },
                { promise.reject(ERROR_INCORRECT_ARGUMENT, "Unable to open path $path", it) }
            )

        disposable += openResult
    }

    /**
     * Open a URL as an app path
     *
     * @param url     Path to open
     * @param promise Result promise
     */
    @ReactMethod
    fun openUrl(url: String, promise: Promise) {
        // Same as openAppPath with no arguments.
        openAppPath(url, null, promise)
    }

    /**
     * Open a URL as an app path with the given title
     *
     * @param url     Path to open
     * @param title   Path title
     * @param promise Result promise
     */
    @ReactMethod
    fun openUrlWithTitle(url: String, title: String, promise: Promise) {
        // The title travels as the single "title" option of the path.
        openAppPath(
            url,
            WritableNativeMap().apply { putString("title", title) },
            promise
        )
    }

    /**
     * Name under which JS looks up this module.
     */
    override fun getName(): String = "Navigator"
}
