/*
 * Exposes the text transformer through a function-typed getter.
 */
package com.syrefen.ui.dynamic

import android.view.View

val transformerText: (view: View, text: String) -> Unit
    get() = TextTransformer
