/*
 * Builds the menu's info rows in code: the event's logo with its description, the footer logo, and
 * the app maker's logo. Each module creates its views in onCreateViewHolder. In onBindViewHolder
 * it finds them again by child position, so both methods must keep the same child order. Taps go
 * to callbacks passed in by the owner. A logo or description without a link gets no click
 * listener.
 */
package com.allenex.syrefen.ui.menu.info

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.services.update.assets.loadMenuBottomLogo
import com.allenex.syrefen.ui.menu.header.MenuBrandingItem
import com.allenex.syrefen.ui.menu.header.MenuHeaderView
import com.allenex.syrefen.ui.menu.header.MenuLogoItem
import com.allenex.syrefen.ui.menu.header.MenuThemeLogoItem
import com.allenex.syrefen.ui.menu.header.bind
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule
import com.squareup.picasso.Picasso

class InfoViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)

/**
 * The event's logo with its description. Tapping the description opens the event's link; the
 * button beside it opens the menu of app actions.
 */
class AboutModule(
        private val onReadMoreClick: (MenuBrandingItem, View) -> Unit,
        private val onMoreCLick: (View) -> Unit
) : AdapterModule<MenuBrandingItem, InfoViewHolder<LinearLayout>>() {

    /**
     * Unlike MenuHeaderModule, this accepts branding items whose description is null as well.
     */
    override fun isModuleItem(item: AdapterItem) = item is MenuBrandingItem

    override fun onCreateViewHolder(parent: ViewGroup): InfoViewHolder<LinearLayout> {
        val context = parent.context
        // Child 0 is the header. Child 1 is a row holding the description text, which takes the
        // free width through weight 1, and the more button. onBindViewHolder reads them by these
        // indexes.
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(MenuHeaderView(context))
            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ImageButton(context).apply { setImageResource(android.R.drawable.ic_menu_more) })
            })
        }
        return InfoViewHolder(layout)
    }

    override fun onBindViewHolder(holder: InfoViewHolder<LinearLayout>, item: MenuBrandingItem) {
        (holder.view.getChildAt(0) as MenuHeaderView).bind(item)
        val row = holder.view.getChildAt(1) as LinearLayout
        (row.getChildAt(0) as TextView).apply {
            text = item.description
            // The listener is set again on every bind, so a recycled row whose new item has no
            // link stops reacting to taps.
            setOnClickListener(if (item.link == null) null else View.OnClickListener { onReadMoreClick(item, it) })
        }
        // The more button's callback gets only the tapped view, not the item.
        row.getChildAt(1).setOnClickListener(onMoreCLick)
    }
}

/**
 * The footer logo.
 */
class LinkModule(
        private val onClick: (MenuLogoItem, View) -> Unit
) : AdapterModule<MenuLogoItem, InfoViewHolder<ImageView>>() {

    override fun isModuleItem(item: AdapterItem) = item is MenuLogoItem

    override fun onCreateViewHolder(parent: ViewGroup) = InfoViewHolder(logoView(parent))

    override fun onBindViewHolder(holder: InfoViewHolder<ImageView>, item: MenuLogoItem) {
        Picasso.get().loadMenuBottomLogo(holder.view.context, item.imageUrl).into(holder.view)
        holder.view.setOnClickListener(if (item.link == null) null else View.OnClickListener { onClick(item, it) })
    }
}

/**
 * The app maker's logo.
 */
class PoweredByModule(
        private val onClick: (MenuThemeLogoItem, View) -> Unit
) : AdapterModule<MenuThemeLogoItem, InfoViewHolder<ImageView>>() {

    override fun isModuleItem(item: AdapterItem) = item is MenuThemeLogoItem

    override fun onCreateViewHolder(parent: ViewGroup) = InfoViewHolder(logoView(parent))

    override fun onBindViewHolder(holder: InfoViewHolder<ImageView>, item: MenuThemeLogoItem) {
        holder.view.setImageResource(item.image)
        // Always clickable, unlike the footer logo, because there is no link to check.
        holder.view.setOnClickListener { onClick(item, it) }
    }
}

/**
 * Shared by both logo modules: full width and natural height. The image is scaled down to fit, and
 * the view's bounds follow the image's aspect ratio.
 */
private fun logoView(parent: ViewGroup) = ImageView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    scaleType = ImageView.ScaleType.CENTER_INSIDE
    adjustViewBounds = true
}
