/*
 * Displays a session's image and title above a pager TabLayout, inflating its layout under a fixed
 * header theme. setSession passes the image URL to setImage, which hides the image when there is
 * none. Otherwise setImage loads it with Picasso, deferring until the first pre-draw pass if the
 * image view has no width yet. imageUrl is the only stored state and lets a repeated URL skip
 * reloading. The tab methods find the TabLayout by id and forward tabs, listeners, visibility and
 * the ViewShifter overlay fade to it.
 */
package com.allenex.syrefen.schedule.ui.details

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import com.syrefen.pager.PagerTab
import com.syrefen.pager.PagerTabLayout
import com.syrefen.pager.ViewShifter
import com.syrefen.pager.setTabs
import com.google.android.material.tabs.TabLayout
import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.ui.common.utils.fadeIn
import com.allenex.syrefen.ui.common.widget.TabSelectionListener
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import theming.resources.attributes.utils.getResourceId

class SessionDetailsHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(ContextThemeWrapper(context, R.style.Syrefen_Theme_Session_Header), attrs, defStyle), PagerTabLayout {

    /**
     * Last URL given to setImage, null included; since it starts null, a first setImage(null)
     * returns early and leaves the image view's visibility as the layout set it.
     */
    private var imageUrl: String? = null

    init {
        // Defaults to full parent width with height taken from the inflated content.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The themed context of the view, not the constructor argument
        inflate(this.context, R.layout.session_header_view, this)
        // The dark header's light title needs the theme's dark surface behind it, as its tab strip has.
        setBackgroundResource(this.context.getResourceId(R.attr.colorSurface))
    }

    /**
     * Handed to OneShotPreDrawListener, so run fires once before the next draw, after the image
     * view is measured.
     */
    private class PreDrawRunnable constructor(
        private val view: View,
        private val header: SessionDetailsHeaderView
    ) : Runnable {
        override fun run() = header.loadImage()
    }

    fun getTabLayout(): TabLayout = findViewById(R.id.sessionHeaderTabLayout)

    /**
     * Reads imageUrl at call time, so a deferred load uses the newest URL rather than the one that
     * scheduled it.
     */
    private fun loadImage() {
        val requestCreator = Picasso.get()
            .load(imageUrl)

        findViewById<com.allenex.syrefen.ui.common.widget.ImageView>(R.id.sessionHeaderImageView).let {
            // A height of 0 lets Picasso scale to the view width while keeping the image's aspect
            // ratio.
            requestCreator.resize(it.width, 0)
            // The image widget itself is cast to Transformation and applied to the loaded bitmap.
            requestCreator.transform(it as Transformation)
            requestCreator.into(it as ImageView)
        }
    }

    private fun setImage(url: String?) {
        // Calling setImage("a") twice loads once; the second call returns here.
        if (imageUrl == url) {
            return
        }
        imageUrl = url

        if (url.isNullOrEmpty()) {
            findViewById<com.allenex.syrefen.ui.common.widget.ImageView>(R.id.sessionHeaderImageView)?.visibility = View.GONE
            return
        }

        findViewById<com.allenex.syrefen.ui.common.widget.ImageView>(R.id.sessionHeaderImageView)?.apply {
            visibility = View.VISIBLE
            // Before measurement width is 0, so loading waits for the pre-draw pass that follows
            // layout.
            if (width > 0) {
                loadImage()
            } else {
                // Load once the view has been measured, so its width is known
                OneShotPreDrawListener.add(this, PreDrawRunnable(this, this@SessionDetailsHeaderView))
            }
        }
    }

    fun showTabLayout() {
        findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.visibility = View.VISIBLE
    }

    fun hideTabLayout() {
        findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks the tab strip to measure again once the header is in a window.
        findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.requestLayout()
    }

    override fun setScrollBehaviour(behaviour: PagerTabLayout.ScrollBehaviour) = super.setScrollBehaviour(
        behaviour
    )

    fun setTabSelectionListener(listener: TabSelectionListener) {
        findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.run {
            // Removing earlier listeners first means repeated calls leave only the newest listener
            // attached.
            clearOnTabSelectedListeners()
            addOnTabSelectedListener(listener)
        }
    }

    fun setSession(session: SessionHeaderResult) {
        setImage(session.image)
        findViewById<TextView>(R.id.sessionHeaderTitleView)?.text = session.title
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.sessionHeaderTitleView)?.text = title
    }

    override fun setTabs(tabs: List<PagerTab>, positionToSelect: Int) {
        findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.setTabs(tabs, positionToSelect)
    }

    override fun setViewShifter(viewShifter: ViewShifter) {
        viewShifter.setOverlayInitializer {
            findViewById<TabLayout>(R.id.sessionHeaderTabLayout)?.apply {
                // Several tabs fade in; with one tab or none the strip is simply made fully
                // opaque.
                if (tabCount > 1) {
                    fadeIn()
                } else {
                    alpha = 1.0f
                }
            }
        }
    }
}
