package com.allenex.syrefen.utils.keyboard

import android.view.View
import com.syrefen.view.hideKeyboard
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * An observable of the keyboard's height.
 */
internal class KeyboardHeightObservable(private val contentView: View) : Observable<Int>() {

    private val layoutTracker = KeyboardLayoutTracker(contentView)

    // Kept as a single Runnable instance so that the posted callback can be removed again.
    private val layoutCallback = Runnable {
        layoutTracker.notifyLayout()
    }

    val observeHeight: Observable<Int>
        get() = distinctUntilChanged().doOnNext(KeyboardPaddingConsumer(contentView))

    override fun subscribeActual(observer: Observer<in Int>) {

        val listener = HeightListener(observer)

        // The observer gets its disposable before the listener can report any height.
        observer.onSubscribe(KeyboardDisposable(listener))
        layoutTracker.setListener(listener)

        // Posting delays the first layout notification until the view's queue runs, after
        // subscribeActual returns.
        contentView.post(layoutCallback)
    }

    /**
     * A disposable that removes the listeners and stops the layout tracker.
     */
    private inner class KeyboardDisposable internal constructor(
        private val listener: HeightListener
    ) : io.reactivex.android.MainThreadDisposable() {

        /**
         * The listener is removed before the keyboard is hidden, so hiding it reports nothing
         * through the tracker.
         */
        override fun onDispose() {

            // Clear queue.
            contentView.removeCallbacks(layoutCallback)

            // Remove layout listener.
            layoutTracker.setListener(null)

            // Hide keyboard.
            contentView.hideKeyboard()

            // Stop receiving layout callbacks.
            layoutTracker.stop()

            // Sends 0 as the last height. KeyboardPaddingConsumer turns this into the default
            // padding.
            listener.onHeightChanged(0)
        }
    }

    /**
     * A keyboard height change listener reporting it to the underlying observer.
     */
    private class HeightListener(private val observer: Observer<in Int>) :
        KeyboardLayoutTracker.Listener {

        override fun onHeightChanged(newHeight: Int) {
            // Negative heights are clamped, e.g. -12 becomes 0.
            observer.onNext(Math.max(0, newHeight))
        }
    }
}
