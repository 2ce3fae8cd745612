/*
 * Builds the policy screen in code: an optional title, the policy text in a scroll area, and an
 * accept button that reports to PrivacyPolicyPresenter. The text is requested through the
 * presenter each time the view joins a window, and that load is cancelled when the view leaves.
 */
package com.allenex.syrefen.policy.ui

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.ui.screen.ScreenNamed
import ru.community.kvalter2017.R

class PrivacyPolicyView(
        context: Context,
        private val presenter: PrivacyPolicyPresenter,
        private val repository: PrivacyPolicyRepository,
        titleRes: Int?
) : LinearLayout(context), PrivacyPolicyPresenter.View, ScreenNamed {

    override val screenName = "Privacy policy"

    private val text = TextView(context)

    init {
        orientation = VERTICAL
        // 16 dp in pixels; on a screen of density 2.0 this is 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)

        if (titleRes != null) {
            addView(TextView(context).apply {
                setText(titleRes)
                gravity = Gravity.CENTER
                textSize = 20f
            })
        }
        // Zero height with weight 1 lets the scroll area take the space left by the title and the
        // button, so the button stays on screen however long the text is.
        addView(ScrollView(context).apply { addView(text) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(Button(context).apply {
            id = R.id.policy_accept
            setText(R.string.policy_accept)
            setOnClickListener { presenter.onAccepted() }
        })
    }

    override fun showPolicy(text: String) {
        this.text.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this, repository.getAppPrivacyPolicy(resources))
    }

    override fun onDetachedFromWindow() {
        presenter.unbind()
        super.onDetachedFromWindow()
    }
}
