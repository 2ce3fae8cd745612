/*
 * A square menu tile that shows a title, an icon and a badge, and colours its background from a
 * tint. Construction applies the style attributes through the injected DynamicValuesManager,
 * inflates the item layout into this FrameLayout and then looks up the three child views. The
 * setters can only be used after that lookup. Tinting works on the background: the tint list
 * becomes the background tint, and the background is also tinted with the default colour at 30%
 * alpha.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.syrefen.graphics.DrawableTinter
import com.syrefen.ui.dynamic.DynamicValuesManager
import com.syrefen.ui.dynamic.view.TintSettable
import com.allenex.syrefen.ColorUtils
import com.allenex.syrefen.services.badge.Badge

import androidx.core.view.ViewCompat

import org.koin.core.KoinComponent
import org.koin.core.inject

import ru.community.kvalter2017.R

class MenuItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.menuItemStyle
): FrameLayout(context, attrs, defStyleAttr), TintSettable, KoinComponent {

    /**
     * Koin resolves this lazily on first access, which is the applyStyle call in init.
     */
    private val dynamicValuesManager: DynamicValuesManager by inject()

    private val titleView: TextView
    private val iconView: ImageView
    private val badgeView: ImageView

    init {
        dynamicValuesManager.applyStyle(this, attrs, defStyleAttr, 0)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inflating attaches the layout's children to this view, so the ids looked up below must
        // exist in v_menu_item.
        inflate(context, R.layout.v_menu_item, this)
        // Any padding set by the style is cleared, so the inflated children fill the whole square.
        setPadding(0, 0, 0, 0)

        titleView = findViewById(R.id.menu_item_title)
        iconView = findViewById(R.id.menu_item_icon)
        badgeView = findViewById(R.id.menu_item_badge)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keeps the item square: the height follows the width spec
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so showing or hiding it does not shift
     * the icon or title.
     */
    fun setBadge(badge: Badge<*>) {
        if (badge.isHidden()) badgeView.visibility = INVISIBLE
        else badgeView.visibility = VISIBLE
    }

    fun setIcon(icon: Int) = iconView.setImageResource(icon)
    fun setIcon(icon: Drawable?) = iconView.setImageDrawable(icon)

    fun setTitle(title: Int) = titleView.setText(title)
    fun setTitle(title: String?) = titleView.setText(title)

    override fun setTint(tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(this, tint)
        // A null tint clears the background tint and skips the alpha tint below.
        tint ?: return
        DrawableTinter.tint(background, ColorUtils.withAlpha(tint.defaultColor,0.3f))
    }
}
