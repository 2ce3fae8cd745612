/*
 * Walks the view's context wrappers down to the hosting activity and hands that activity's window
 * to SoftInputModeCompletable.
 */
package com.allenex.syrefen.ui.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.allenex.syrefen.utils.keyboard.SoftInputModeCompletable
import io.reactivex.Completable

/**
 * Resizes the activity's window for the soft keyboard while subscribed.
 */
fun View.adjustResize(): Completable {
    var context: Context? = context
    // The view must sit under an activity, since the loop stops at the first one and the cast
    // below needs it.
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    return SoftInputModeCompletable((context as Activity).window)
}
