/*
 * Builds the layout in code: a centred vertical column with an icon, a title and a refresh button.
 * Callers fill the icon and title through the setters and pass the refresh action as a plain
 * lambda.
 */
package com.allenex.syrefen.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.community.kvalter2017.R

/**
 * A placeholder for content that failed to load: an icon, a title and a refresh button.
 */
open class ErrorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    private val refreshButton = Button(context).apply { setText(R.string.common_refresh) }

    /**
     * Children are added in this order, so the column reads icon, title, then button from top to
     * bottom.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(icon)
        addView(title)
        addView(refreshButton)
    }

    fun setIcon(@DrawableRes icon: Int) = this.icon.setImageResource(icon)

    fun setTitle(@StringRes title: Int) = this.title.setText(title)

    fun setTitle(title: CharSequence) = this.title.setText(title)

    /**
     * Wraps the lambda in a View.OnClickListener; a later call replaces the earlier one.
     */
    fun setRefreshButtonOnClickListener(listener: () -> Unit) {
        refreshButton.setOnClickListener { listener() }
    }
}
