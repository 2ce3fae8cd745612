/*
 * Exposes the text color and text theme transformers as plain function values.
 */
package com.syrefen.ui.dynamic

import android.view.View
import com.allenex.syrefen.api.common.entities.Theme

val transformerTextColor: (view: View, color: Int) -> Unit
    get() = TextColorTransformer

val transformerTextTheme: (view: View, theme: Theme) -> Unit
    get() = TextThemeTransformer
