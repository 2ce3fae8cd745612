/*
 * Vertical layout for the hide-profile screen that passes its two button clicks to a presenter and
 * shows the loading state and errors the presenter sends back. The presenter must be set before
 * the view is attached to a window, because attaching and detaching the view are what bind it to
 * the presenter and unbind it.
 */
package com.allenex.syrefen.profile.ui.hide

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.ui.screen.ScreenNamed
import kotlinx.android.synthetic.main.hide_profile_view.view.*

internal class HideProfileLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), HideProfileView, ScreenNamed {

    override val screenName = "Profile: Refuse to participate"

    private var presenter: HideProfilePresenter? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.detachView()
    }

    fun setPresenter(presenter: HideProfilePresenter) {
        this.presenter = presenter
    }

    // The listeners read presenter at click time, so clicks before setPresenter do nothing.
    init {
        inflate(context, R.layout.hide_profile_view, this)

        fitsSystemWindows = true
        orientation = LinearLayout.VERTICAL

        hideProfileButtonCancel.setOnClickListener {
            presenter?.closeScreen()
        }

        hideProfileButtonHide.setOnClickListener {
            presenter?.hideProfile()
        }
    }

    // run {} turns the shown dialog into Unit to match the interface. The OK button has no
    // listener and only dismisses the dialog.
    override fun showError(error: CharSequence) = AlertDialog.Builder(context)
        .apply {
            setMessage(error)

            setPositiveButton(R.string.common_ok, null)
        }
        .show().run {}

    override fun hideLoading() {
        hideProfileLoading.hide()
        hideProfileLoadingContainer.visibility = GONE
    }

    override fun showLoading() {
        hideProfileLoading.show()
        hideProfileLoadingContainer.visibility = VISIBLE
    }
}
