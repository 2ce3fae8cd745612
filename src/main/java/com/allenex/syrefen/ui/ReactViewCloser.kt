/*
 * Closes React content by turning off the React screen host found for the given context.
 */
package com.allenex.syrefen.ui

import android.content.Context
import com.allenex.syrefen.react.ReactCloser
import com.allenex.syrefen.ui.overlay.host.ReactScreenHost

internal class ReactViewCloser(private val context: Context) : ReactCloser {

    override fun close() {
        ReactScreenHost[context].enabled = false
    }
}
