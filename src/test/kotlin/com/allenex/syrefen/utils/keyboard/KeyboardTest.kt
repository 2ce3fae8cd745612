/*
 * Checks the keyboard helpers inside a Robolectric activity. KeyboardHeightObservable reports the
 * keyboard height for a content view. KeyboardPaddingConsumer turns a height into that view's
 * bottom padding. SoftInputModeCompletable sets the window's soft-input mode for as long as it is
 * subscribed. Each padding test builds its own FrameLayout with a 16-pixel bottom padding, so the
 * default that must come back is known.
 */
package com.allenex.syrefen.utils.keyboard

import android.app.Activity
import android.view.WindowManager
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity
     * and window.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun keyboardHeightBecomesBottomPaddingUntilDisposed() {
        val content = FrameLayout(activity).apply { setPadding(0, 0, 0, 16) }
        activity.setContentView(content)
        val heights = KeyboardHeightObservable(content)
        // test() subscribes a TestObserver. Idling the main looper lets the first height arrive,
        // and with no keyboard shown that height is 0.
        val values = heights.observeHeight.test()
        ShadowLooper.idleMainLooper()
        values.assertValue(0)

        // With a default of 16, a height of 300 gives a padding of 300, not 316. The height
        // replaces the default padding instead of adding to it.
        KeyboardPaddingConsumer(content).accept(300)
        assertEquals(300, content.paddingBottom)

        // After disposal the only recorded value is still the first 0, so changing the padding did
        // not make the observable emit again.
        values.dispose()
        assertEquals(listOf(0), values.values())
    }

    @Test
    fun paddingReturnsToDefaultWhenTheKeyboardHides() {
        val content = FrameLayout(activity).apply { setPadding(0, 0, 0, 16) }
        val consumer = KeyboardPaddingConsumer(content)
        consumer.accept(300)
        // A height of 0 restores the 16 that was set before the consumer was created.
        consumer.accept(0)
        assertEquals(16, content.paddingBottom)
    }

    @Test
    fun windowResizesWhileSubscribed() {
        val window = activity.window
        // Subscribing switches the window to SOFT_INPUT_ADJUST_RESIZE, and disposing the
        // subscription leaves it at SOFT_INPUT_ADJUST_NOTHING.
        val subscription = SoftInputModeCompletable(window).subscribe()
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, window.attributes.softInputMode)
        subscription.dispose()
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, window.attributes.softInputMode)
    }
}
