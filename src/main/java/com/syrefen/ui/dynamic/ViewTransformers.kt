/*
 * Defines view transformers as function values: each takes a view and a color int or a Theme and
 * applies it to one visual property. Each Theme variant resolves the theme with
 * getColor(view.context), then passes the color to the matching color variant or uses it directly.
 * The casting variants do nothing on a view of another type, so any of them can be handed any
 * view.
 */
package com.syrefen.ui.dynamic

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.allenex.syrefen.api.common.entities.Theme

/**
 * A transformer named by a view's XML (`dynamic*Transformer`) in place of the default one.
 */
typealias DynamicValueTransformer<T> = (View, T) -> Unit

/**
 * The entry for attribute value 0: it never applies anything.
 */
internal val noTransformer: ProviderTransformer<Any> = ProviderTransformer({ null }, { _, _ -> })

/**
 * Replaces the whole background drawable, dropping any shape it had; the tint transformers keep
 * the drawable.
 */
val transformerBackgroundColor: (view: View, color: Int) -> Unit = { view, color ->
    view.background = ColorDrawable(color)
}

val transformerBackgroundTheme: (view: View, theme: Theme) -> Unit = { view, theme ->
    view.background = ColorDrawable(theme.getColor(view.context))
}

/**
 * ColorStateList.valueOf gives one color for every state, so a selected image looks the same as an
 * unselected one.
 */
val transformerImageTintColor: (view: View, color: Int) -> Unit = { view, color ->
    (view as? ImageView)?.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(color)) }
}

val transformerImageTintTheme: (view: View, theme: Theme) -> Unit = { view, theme ->
    transformerImageTintColor(view, theme.getColor(view.context))
}

/**
 * Keeps the existing background drawable and colors it through its tint.
 */
val transformerBackgroundTintColor: (view: View, color: Int) -> Unit = { view, color ->
    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
}

val transformerBackgroundTintTheme: (view: View, theme: Theme) -> Unit = { view, theme ->
    transformerBackgroundTintColor(view, theme.getColor(view.context))
}

/**
 * Tints all compound drawables of a TextView; other views are left unchanged.
 */
val transformerCompoundDrawableColor: (view: View, color: Int) -> Unit = { view, color ->
    (view as? TextView)?.let { TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(color)) }
}

val transformerCompoundDrawableTintTheme: (view: View, theme: Theme) -> Unit = { view, theme ->
    transformerCompoundDrawableColor(view, theme.getColor(view.context))
}

/**
 * Sets both tints, so indeterminate and determinate bars take the color.
 */
val transformerProgressBarTintColor: (view: View, color: Int) -> Unit = { view, color ->
    (view as? ProgressBar)?.indeterminateTintList = ColorStateList.valueOf(color)
    (view as? ProgressBar)?.progressTintList = ColorStateList.valueOf(color)
}

val transformerProgressBarTintTheme: (view: View, theme: Theme) -> Unit = { view, theme ->
    transformerProgressBarTintColor(view, theme.getColor(view.context))
}
