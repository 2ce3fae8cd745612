/*
 * Exposes the tab indicator color and theme transformers through function-typed getters, so
 * callers see only the function type.
 */
package com.syrefen.ui.dynamic

import android.view.View
import com.allenex.syrefen.api.common.entities.Theme

val transformerTabIndicatorColor: (view: View, color: Int) -> Unit
    get() = TabIndicatorColorTransformer

val transformerTabIndicatorTheme: (view: View, theme: Theme) -> Unit
    get() = TabIndicatorThemeTransformer
