/*
 * Shows the menu header, which is either a logo image or a small icon beside a title, inflated
 * into this frame with top and bottom margins taken from dimension resources. Callers load
 * pictures through Picasso with setIcon and setImage, pick the visible variant with setLogoType,
 * and fill the title with setTitle. These setters are independent and can be called in any order.
 * A null or empty URL clears the matching picture instead of leaving the previous one on screen.
 */
package com.allenex.syrefen.ui.menu.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.services.update.assets.loadMenuHeaderIcon
import com.allenex.syrefen.services.update.assets.loadMenuHeaderLogo
import com.allenex.syrefen.ui.common.widget.ImageView
import com.squareup.picasso.Picasso
import ru.community.kvalter2017.R

class MenuHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val image: ImageView
    private val icon: ImageView
    private val title: TextView

    init {
        // The params are wrapped as margin params so the header spans the parent's width and keeps
        // its resource-defined top and bottom offsets.
        layoutParams = ViewGroup.MarginLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .apply {
                    val topOffset = context.resources.getDimensionPixelOffset(R.dimen.menu_header_top_offset)
                    val bottomOffset = context.resources.getDimensionPixelOffset(R.dimen.menu_header_bottom_offset)
                    setMargins(0, topOffset, 0, bottomOffset)
                }

        // Inflation must come before the findViewById calls below, because those look up children
        // of the inflated layout.
        inflate(context, R.layout.v_menu_header, this)

        image = findViewById(R.id.menu_header_image)
        icon = findViewById(R.id.menu_header_icon)
        title = findViewById(R.id.menu_header_title)
    }

    fun setIcon(url: String?) {
        with(Picasso.get()) {
            // Cancelling first stops an earlier, slower request from landing in the view after a
            // newer URL or a clear.
            cancelRequest(icon)

            if (!url.isNullOrEmpty()) loadMenuHeaderIcon(context, url)
                    .apply {
                        noFade()
                        cancelRequest(icon)
                        into(icon)
                    }
            else icon.setImageDrawable(null)
        }
    }

    fun setImage(url: String?) {
        with(Picasso.get()) {
            cancelRequest(image)

            if (!url.isNullOrEmpty()) loadMenuHeaderLogo(context, url).into(image)
            else image.setImageDrawable(null)
        }
    }

    fun setLogoType(type: EventSettings.Branding.MenuLogo.Type) {
        // Only ICON and IMAGE change visibility; any other type leaves the three views exactly as
        // they were.
        when (type) {
            EventSettings.Branding.MenuLogo.Type.ICON -> {
                image.visibility = View.GONE
                icon.visibility = View.VISIBLE
                title.visibility = View.VISIBLE
            }
            EventSettings.Branding.MenuLogo.Type.IMAGE -> {
                image.visibility = View.VISIBLE
                icon.visibility = View.GONE
                title.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    fun setTitle(text: String?) {
        title.text = text
    }
}
