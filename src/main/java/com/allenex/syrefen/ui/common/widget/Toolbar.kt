/*
 * Adds a badge to the navigation icon by layering a red oval over the menu icon and switching its
 * alpha. The badge subscription lives only while the toolbar is attached. Attaching starts it,
 * detaching disposes it, and setting a presenter while attached starts it at once.
 */
package com.allenex.syrefen.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ru.community.kvalter2017.R

/**
 * The app's toolbar. With a NavigationPresenter its navigation button opens the menu and carries a
 * dot while the presenter reports unseen items.
 */
open class Toolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : androidx.appcompat.widget.Toolbar(context, attrs, defStyleAttr) {

    private var navigationPresenter: NavigationPresenter? = null

    private var badgeSubscription: Disposable? = null

    private val badgeDot = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.RED)
    }

    fun setNavigationPresenter(presenter: NavigationPresenter) {
        navigationPresenter = presenter

        val icon = ContextCompat.getDrawable(context, R.drawable.ic_navigation_menu)!!
        // A third of the icon's width, so a 24px icon gets an 8px dot.
        val dotSize = icon.intrinsicWidth / 3
        navigationIcon = LayerDrawable(arrayOf(icon, badgeDot)).apply {
            // The insets pin the dot to the top-right corner. For a 24px icon, the left and bottom
            // insets are both 16px.
            setLayerInset(1, icon.intrinsicWidth - dotSize, 0, 0, icon.intrinsicHeight - dotSize)
        }
        // Hidden until the first count above zero arrives.
        badgeDot.alpha = 0
        setNavigationOnClickListener { presenter.onNavigationClicked() }

        if (isAttachedToWindow) observeBadge()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observeBadge()
    }

    override fun onDetachedFromWindow() {
        badgeSubscription?.dispose()
        super.onDetachedFromWindow()
    }

    private fun observeBadge() {
        val presenter = navigationPresenter ?: return
        // Drops any previous subscription, so a re-attach or a new presenter never leaves two
        // running.
        badgeSubscription?.dispose()
        badgeSubscription = presenter.observeBadge()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ count ->
                    badgeDot.alpha = if (count > 0) 255 else 0
                    navigationIcon?.invalidateSelf()
                }, {})
    }
}
