package com.allenex.syrefen.utils.keyboard

import android.view.Window
import android.view.WindowManager
import io.reactivex.Completable
import io.reactivex.CompletableObserver

/**
 * Completable that sets the SOFT_INPUT_ADJUST_RESIZE mode to the window
 * and switches it to SOFT_INPUT_ADJUST_NOTHING on dispose.
 */
class SoftInputModeCompletable(private val window: Window) : Completable() {

    override fun subscribeActual(observer: CompletableObserver?) {
        // The window switches to resize mode on subscribe. Nothing ever completes this, so only
        // disposal ends it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        observer?.onSubscribe(object : io.reactivex.android.MainThreadDisposable() {
            override fun onDispose() {
                // Disposal sets ADJUST_NOTHING rather than restoring the window's earlier mode.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
        })
    }
}
