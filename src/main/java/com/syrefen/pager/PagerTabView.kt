/*
 * A tab view that shows an icon, a title and a badge, with its state driven by a presenter. The
 * presenter must be set with setPresenter before the view is attached, because it is bound only in
 * onAttachedToWindow and unbound in onDetachedFromWindow. Selection changes are passed to the
 * presenter so it can update the badge. An inner helper moves the badge beside the title and hides
 * the icon as progress goes from 0 to 1, and reset puts every view back to its progress-0 state.
 */
package com.syrefen.pager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.allenex.syrefen.ui.common.utils.fadeIn

class PagerTabView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PagerTab.TabView {

    private val animation = AnimationHelper(context)
    private var presenter: PagerTab.TabPresenter? = null
    private val iconView: View
    private val titleView: TextView
    private val badgeView: TextView

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        inflate(context, R.layout.i_tab, this)
        clipChildren = false
        iconView = findViewById(android.R.id.icon)
        titleView = findViewById(android.R.id.text1)
        badgeView = findViewById(R.id.badge)
    }

    override fun getBadgeValue(): CharSequence? = badgeView.text

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.bindView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.unbind()
    }

    fun resetAnimation() {
        animation.reset()
    }

    fun setAnimationProgress(progress: Float) {
        animation.setProgress(progress)
    }

    fun setPresenter(presenter: PagerTab.TabPresenter) {
        this.presenter = presenter
    }

    override fun hideBadge() {
        badgeView.animate().cancel()
        badgeView.text = null
        badgeView.visibility = View.GONE
    }

    override fun setBadgeValue(value: CharSequence?) {
        badgeView.text = value
    }

    override fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    override fun setSelected(isSelected: Boolean) {
        super.setSelected(isSelected)
        presenter?.updateBadge(isSelected)
    }

    /**
     * Fades in only while the badge is not visible, so repeated calls on a shown badge do nothing.
     */
    override fun showBadge() {
        if (badgeView.visibility != View.VISIBLE) {
            badgeView.fadeIn()
        }
    }

    private inner class AnimationHelper(context: Context) {

        /**
         * Negative, so at full progress the title and badge are raised by this many pixels.
         */
        private val badgeOffset = -context.resources.getDimensionPixelSize(R.dimen.space_6)
        private val badgeGap = context.resources.getDimensionPixelOffset(R.dimen.space_2)
        private val basePadding = context.resources.getDimensionPixelSize(R.dimen.space_6)

        /**
         * At progress 0 nothing is offset and the icon is fully shown. At 1 the icon is
         * transparent and scaled to zero, the title's right padding equals badgeWidth, and the
         * badge sits inside that padding. For example, with a 20 px badge and a 2 px gap,
         * badgeWidth is 24 and the badge's left edge lands 22 px before the title's right edge.
         */
        fun setProgress(progress: Float) {
            val badgeWidth = if (badgeView.visibility == View.VISIBLE) {
                badgeView.width + badgeGap * 2
            } else {
                0
            }

            val dx = titleView.right + badgeGap - badgeView.left - badgeWidth
            // Centres the badge vertically on the title, then lifts it by badgeOffset, the same
            // amount the title rises.
            val dy = badgeOffset + (titleView.top + titleView.bottom - badgeView.height) / 2 - badgeView.top

            val translationX = (dx * progress).toInt()
            val translationY = (dy * progress).toInt()
            // Right padding grows with the badge but never goes below basePadding. With badgeWidth
            // 24 at progress 0.5 it gives 12, and basePadding is used if that is larger.
            val badgePadding = (badgeWidth * progress).let {
                if (it > basePadding) it.toInt() else basePadding
            }

            iconView.alpha = 1 - progress
            iconView.scaleX = 1 - progress
            iconView.scaleY = 1 - progress

            titleView.translationY = (badgeOffset * progress).toInt().toFloat()
            titleView.setPadding(
                basePadding, titleView.paddingTop,
                badgePadding, titleView.paddingBottom
            )

            badgeView.translationX = translationX.toFloat()
            badgeView.translationY = translationY.toFloat()
        }

        fun reset() {
            iconView.alpha = 1f
            iconView.scaleX = 1f
            iconView.scaleY = 1f

            titleView.translationY = 0f
            titleView.translationX = 0f
            titleView.setPadding(
                basePadding, titleView.paddingTop,
                basePadding, titleView.paddingBottom
            )

            badgeView.translationX = 0f
            badgeView.translationY = 0f
        }
    }
}
