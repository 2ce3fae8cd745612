package com.allenex.syrefen.react

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

/**
 * One React app on a screen: its instance, the app's package of native modules, and the JS
 * module started with the given properties. It counts as started once its JS reports it has
 * loaded (the Application module's onApplicationLoaded). It is started on a shown screen, so it
 * joins the host's resume then. Back that JS leaves to the app runs backAction.
 */
class ReactApp(
    private val activity: Activity,
    private val instanceManager: ReactInstanceManager,
    private val reactPackage: ReactPackage,
    private val moduleName: String,
    private val properties: Bundle
) : DefaultHardwareBackBtnHandler {

    var backAction: () -> Unit = {}

    var isStarted = false
        private set

    private var onStarted: (() -> Unit)? = null

    fun start(rootView: ReactRootView, onStarted: () -> Unit) {
        this.onStarted = onStarted
        rootView.startReactApplication(instanceManager, moduleName, properties)
        onViewAppeared()
    }

    fun onApplicationLoaded() {
        isStarted = true
        onStarted?.invoke()
    }

    fun onViewAppeared() {
        instanceManager.onHostResume(activity, this)
        reactPackage.onViewAppeared()
    }

    fun onViewDisappeared() {
        instanceManager.onHostPause(activity)
        reactPackage.onViewDisappeared()
    }

    fun onViewDestroyed() {
        reactPackage.onViewDestroyed()
        instanceManager.onHostDestroy(activity)
        instanceManager.destroy()
    }

    /**
     * Before the app has started, back is not handled here.
     */
    fun onBackPressed(): Boolean {
        if (!isStarted) return false
        instanceManager.onBackPressed()
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (!isStarted) return false
        instanceManager.onActivityResult(activity, requestCode, resultCode, data)
        return true
    }

    override fun invokeDefaultOnBackPressed() = backAction()
}
