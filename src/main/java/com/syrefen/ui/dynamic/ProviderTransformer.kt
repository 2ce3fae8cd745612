/*
 * Pairs a value source with a function that applies that value to a view.
 */
package com.syrefen.ui.dynamic

import android.view.View

internal class ProviderTransformer<out T : Any>(
        private val provider: () -> T?,
        private val transformer: (View, T) -> Unit
) {

    /**
     * The provider is called on every apply; when it yields null the transformer is skipped and
     * the view keeps its state.
     */
    fun applyTransformer(view: View, transformer: (View, @UnsafeVariance T) -> Unit = this.transformer) {
        provider()?.let { transformer(view, it) }
    }
}
